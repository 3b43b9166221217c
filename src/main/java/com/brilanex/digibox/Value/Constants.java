package com.brilanex.digibox.Value;

import com.brilanex.digibox.Utils.ApiCall;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide values: section names sent as view_type, time ranges, form-key parts, server messages
 * compared with replies, labels and file-type lists.
 */
public class Constants {

    /** Placeholder for "no value", e.g. no date chosen. */
    public static final String BLANK_STRING = "";

    /** Item kinds, as in the "type" of a listed item; FILE also starts upload form keys. */
    public static final String FOLDER = "folder";
    public static final String FILE = "file";

    /** Sections of the file list, sent as view_type. */
    public static final String CREATED_BY = "created_by";
    public static final String ASSIGNED_TO = "assigned_to";
    public static final String QUICK_ACCESS = "quick_access";
    public static final String RECYCLE_BIN = "recycle-bin";
    public static final String RESOURCES = "resources";
    public static final String STAR = "star";

    /** Display modes of the file list. */
    public static final String CARD_VIEW_TYPE = "card_view";
    public static final String LIST_VIEW_TYPE = "list_view";

    /** time_range values of the analytics queries. */
    public static final String ALL_TIME = "all_time";
    public static final String WEEK = "week";
    public static final String MONTH = "month";
    public static final String DATE_RANGE = "date_range";

    /** Parts of the multipart form keys of uploads and folders. */
    public static final String TAG = "tag";
    public static final String DETAILS = "details";
    public static final String CHOOSEFILE = "chooseFile";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String FILE_SIZE = "file_size";
    public static final String DOWNLOADABLE = "downloadable";
    public static final String FOLDER_COLOR = "folder_color";

    /** Server messages, compared ignoring case. */
    public static final String INVALID_OTP = "Invalid OTP";
    public static final String INVALId_WORKSPACE = "Invalid Workspace";
    public static final String EMAIL_ALREADY_PRESENT = "Email already present";

    /** Stored role_id of an admin and stored package_type_id of the SMBS package. */
    public static final String ADMIN = "1";
    public static final String SMBS_PACKAGE_TYPE_ID = "2";

    /** Labels shown on screen. */
    public static final String DOWNLOAD = "Download";
    public static final String VIEW = "View";
    public static final String MYBOXX_TITLE = "MyBoxx";
    public static final String ALL = "All";

    /** Modes of the assign-user list. */
    public static final String SEARCH = "search";
    public static final String ASSIGN = "assign";

    /** Toggle of the organisation counts. */
    public static final String USERS = "users";
    public static final String DEPARTMENTS = "departments";

    /** Size order of the filter screen. */
    public static final String LOW_TO_HIGH = "low_to_high";
    public static final String HIGH_TO_LOW = "high_to_low";

    /** Action of the broadcast that asks team screens to reload. */
    public static final String BROADCAST_ACTION = "com.brilanex.digibox.broadcast_action";

    /** Prefix of "image_path" values: the API server, as ApiCall finds its base URL. */
    public static final String IMAGE_BASE_URL = ApiCall.baseUrl();

    /** Folder colours offered in the colour dialog; the chosen one is sent in lower case. */
    public static final String[] FOLDER_COLOR_LIST = {"Red", "Blue", "Green", "Orange", "Yellow", "Pink", "Purple"};

    /** The same colours in lower case, as stored in "folder_color". */
    public static final List<String> FOLDER_COLOR_LIST_SMALL = Arrays.asList("red", "blue", "green", "orange", "yellow", "pink", "purple");

    /** File types by extension, lower case with the dot, e.g. ".pdf". */
    public static final List<String> IMAGE_EXTENSION_TYPES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
    public static final List<String> VIDEO_EXTENSION_TYPES = Arrays.asList(".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov");
    public static final List<String> PDF_EXTENSION_TYPES = Arrays.asList(".pdf");
    public static final List<String> EXCEL_EXTENSION_TYPES = Arrays.asList(".xls", ".xlsx", ".csv");
    public static final List<String> DOC_EXTENSION_TYPES = Arrays.asList(".doc", ".docx", ".txt");
    public static final List<String> ZIP_FILE_EXTENSION_TYPES = Arrays.asList(".zip", ".rar", ".7z");
    public static final List<String> POWER_POINT_EXTENSION_TPES = Arrays.asList(".ppt", ".pptx");
}
