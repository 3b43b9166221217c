/*
 * Key-name string constants; interface fields are implicitly public static final. Several
 * constants share one value, so either name reads the same field.
 */
package com.brilanex.digibox.Value;

public interface JsonKey {

   String AUTHORIZATION = "authorization";


   String NAME = "name";

   String MESSAGE = "message";

   String STATUS = "status";

   String TOKEN = "token";

   String DATA = "data";

   String EMAIL_ADDRESS = "email";

   /**
    * Case matters: this is "passWord", while PASSWORD_ is "password".
    */
   String PASSWORD = "passWord";

   String CONFIRM_PASSWORD = "cPassword";

   String MOBILE_NUMBER = "mobile";

   String KEYVAL = "keyVal";

   String VALUE = "value";

   String PROFILE_IMAGE = "profile_image";

   String COMPANY_NAME = "company_name";

   String WORKSPACE = "workspace";

   String DESIGNATION = "designation";

   String COUNTRY = "country";

    String STATE = "state";

    String PIN_CODE = "pincode";

    String INDUSTRY = "industry";

    String GST_NO = "gst_no";

    String DIGISPACE = "digispace";
    String ANY_OTHER = "any_other";

    String ORGANIZATION_ID = "organization_id";

    /**
     * FIRST_NAME, FNAME, FULL_NAME and F_NAME all hold "fname", and LAST_NAME, LNAME and L_NAME
     * all hold "lname".
     */
    String FIRST_NAME = "fname";

    String LAST_NAME = "lname";

    String  FNAME = "fname";
    String  LNAME = "lname";


    String PASSWORD_ = "password";
    String USERNAME = "username";
    String ID = "id";
    String RESOURCE_ARRAY = "resource_array";
    String IS_RESOURCE = "is_resource";
    String EMBED_LINK = "embed_link";
    String DOWNLOADABLE_ARRAY = "downloadable_array";
    String IS_DOENLOADABLE = "is_downloadable";

    String ANNOUNCEMENT = "announcement";

    String TITLE = "title";

    String ASSIGN_ID = "assign_id";

    String CREATED_DATE = "created_date";

    String USER_ARRAY = "user_array";

    String CREATED_BY = "created_by";

    String SEND_EMAIL = "send_email";

    String VIEW_TYPE = "view_type";

    String ANNOUNCEMENT_DATA = "announcement_data";

    String FOLDER_DATA = "folder_data";

    String FOLDER_ID = "folder_id";

    String FOLDER_PARENT_ID = "folder_parent_id";

    /**
     * The value is plain "color", unlike FOLDER_COLOR_NAME, which is "folder_color".
     */
    String FOLDER_COLOR = "color";

    String NEW_CREATED = "new_created";

   /**
    * Holds "folder_name", while FOLDER_NAME holds "folderName"; the two are distinct keys.
    */
   String FOLDERNAME = "folder_name";

    String FOLDER_ARRAY = "folder_array";
    String FOLDER_NEW_NAME = "folder_new_name";
    String FOLDER_COLOR_NAME = "folder_color";
    String USER_DATA = "user_data";

    String FILE_SELECTED = "file_selected";

   String FILE_ARRAY = "file_array";

   String RECYCLEBIN_OPTION = "recycleBin_option";

   String EMAIL_NEW = "email_new";

   String EMAIL_SELECTED = "email_selected";

   String STAR_FILE = "star_file";

    String FAVOURITE_FILE = "favourite_file";

    String UPDATED_FILE = "updated_file";

   String ACTION = "action";

   String SELECTED_FILE = "selected_file";

    String SELECTED_FOLDER = "selected_folder";

   String PER_FOR_OTHERS = "per_for_others";

   String PER_FOR_AUDIO = "per_for_audio";

   String PER_FOR_VIDEO = "per_for_video";

   String PER_FOR_IMAGE = "per_for_image";

   String PER_FOR_DOC = "per_for_doc";

   String PER_FOR_ANIM = "per_for_anim";

   String DEPTID = "deptId";

   String DEPARTMENT_DATA = "department_data";

   String ASSET_DATA = "asset_data";

    /**
     * Note the capital O in the value, as in FOLDER_OPTION.
     */
    String FILE_OPTION = "file_Option";

    String DEPARTMENTCOUNT = "departmentCount";

    String ASSET_TYPE_COUNT = "asset_type_count";

    String USERCOUNT = "usersCount";

    String FOLDER_OPTION = "folder_Option";

   String COMMENT = "comment";

    String COMMENT_DATE = "comment_date";

    String ASSIGN_EMAIL = "assign_email";

    String TIME = "time";
    String DATE = "date";

    String FILE_DATA = "file_data";

    String FILE_TITLE = "file_title";

   String TAG_DATA = "tag_data";

   /**
    * These snake_case values differ from the camelCase filter keys in BundleKey, so the two sets
    * can't be swapped.
    */
   String FILTER_BY_NAME = "filter_by_name";

   String FILTER_BY_SIZE = "filter_by_size";

   String FILTER_BY_FORMAT = "filter_by_format";

   String FILTER_BY_TAGS = "filter_by_tags";

   String FILE_TYPE = "file_type";

   String FILTER_BY_DATE = "filter_by_date";

   String FILE_DESCRIPTION = "file_description";

   String TAGSEARCH = "tagsearch";

   String DEPARTMENTNAME = "departmentName";

   String USERSEARCH = "usersearch";

  String USERIMAGE = "userimage";

    String FOLDER_NAME = "folderName";
    String USER_DETAILS = "user_details";
    String FILE_ID = "file_id";
    String FILE_SIZE = "file_size";
    /**
     * Five numbered tag keys, matched by the five numbered CHOOSEFILE keys below.
     */
    String TAG_DETAILS1 = "tag_details1";
    String TAG_DETAILS2 = "tag_details2";
    String TAG_DETAILS3 = "tag_details3";
    String TAG_DETAILS4 = "tag_details4";
    String TAG_DETAILS5 = "tag_details5";
    String CHOOSEFILE1 = "chooseFile1";
    String CHOOSEFILE2 = "chooseFile2";
    String CHOOSEFILE3 = "chooseFile3";
    String CHOOSEFILE4 = "chooseFile4";
    String CHOOSEFILE5 = "chooseFile5";
    String SHORT_URL = "short_url";

    String CLIENTS = "clients";
    /**
     * Same value as EMAIL_ADDRESS.
     */
    String EMAIL = "email";
    String CHECKBOX_FOLDER_PARENT = "checkbox_folder_parent";
    String MOBILE_APPLICATION = "mobile_application";
    String DEPT_ID = "dept_id";
    String SETTING_PAGE = "settings_page";
    String TOTAL_STORAGE_ALLOWED = "total_storage_allowed";
    /**
     * Distinct from NEW_PASS ("newpassWord") and OLD_PASSWORD, which differ in case and spelling.
     */
    String CONFIRM_NEW_PASSWORD = "confirmnewpassword";

    String NEW_PASSWORD = "newpassword";
    String OTP_DATA = "otp_data";
    String TWOFACTOR_ENABLED = "twofactor_enabled";
    String PATH_LOCATION = "path_location";
   String CREATED_TIME = "created_time";
    String MODIFIED_DATETIME = "modified_datetime";

    String FORCE_DELETE_SESSION = "force_delete_sessions";

    String TYPE_URL = "type_url";

    /**
     * The value reads "visible_password" regardless of the constant's spelling.
     */
    String VISILE_PASSWORD = "visible_password";

    String FILTER_FORMAT_TYPE = "filter_format_type";

    String CREATED_DATETIME = "created_datetime";

   String DESCRIPTION = "description";

    String STORAGE_ALLOWED = "storage_allowed";

    String STORAGE_ALLOWED_EDIT = "storage_allowed_edit";

    String ADDRESS = "address";

    String CITY = "city";


    String COUNT = "count";

    String BASE_LOCATION = "base_location";

    String USER_TOKEN = "user_token";

    String USED_STORAGE = "used_storage";

    String PACKAGE_TYPE = "package_type";

    String TOTAL_ASSET_COUNT = "total_asset_count";

   String ASSET_COUNT_BY_DESIGNATION = "asset_count_by_designation";

   String ASSET_COUNT_BY_USERS = "asset_count_by_users";

   String UPLOADED_ASSETS_LIST_GROUP_BY_ASSET_TYPE = "uploaded_assets_list_group_by_asset_type";

   String REMAINING_STORAGE = "remaining_storage";

    String DISPLAY = "display";

    String ASSET_COUNT = "asset_count";

    String FIRSTNAME = "firstName";

    String LAST_NM = "lastName";

    String LOG_TYPE = "log_type";

    /**
     * MOBILENO, MOBILE_NUMBR and MOBILE_NUMBER hold three different strings, while MOBILE repeats
     * "mobile".
     */
    String MOBILENO = "mobileno";

    String SIZE = "size";

    String UNIT = "unit";
    String UNIT_TOTAL = "unit_total";
    String UNIT_REMAINING = "unit_remaining";
    String FULL_NAME = "fname";

   String LATEST_VIEW = "latest_view";
    String LATEST_DOWNLOAD = "latest_download";
    String LATEST_COMMENT = "latest_comment";
    String LATEST_COMMENT_FILE_UPLOAD_LIST = "latest_comment_file_upload_list";
    String NEW_FOLDER_NAME = "new_folder_name";

    String TYPE_NAME = "type_name";

    String TYPE_ID = "type_id";

    String F_NAME = "fname";

    String L_NAME = "lname";

    String STORAGE_UNIT = "storage_unit";

    String PACKAGE_TYPE_ID = "package_type_id";

    String MOBILE = "mobile";

    String IS_RECYCLE_BIN = "is_recycle_bin";

    String TYPE = "type";

    String USER_PACKAGE_DETAIL = "user_package_detail";

    String USER_END_DATE = "user_end_date";

    String USER_END_DATE_EDIT = "user_end_date_edit";

    String ROLE = "role";

    String ROLES = "roles";

    String DEPARTMENT_NAME = "department_name";

    String DEPARTMENT_ID = "department_id";

    String HEIGHT = "height";

    String WIDTH = "width";

    String FILE_TYPE_COUNT = "file_type_count";

    String CREATED_BY_ID = "created_by_id";

    /**
     * Holds "created_by_fname", not "created_by_name".
     */
    String CREATED_BY_NAME = "created_by_fname";

    String FILE = "file";

    String ROLE_ID = "role_id";

    String FILE_FOLDER_LIST = "file_folder_list";

    String DEPARTMENT = "department";

    String DOWNLOADED = "downloaded";

    String DESIGNATIONEDIT = "designationedit";

    String EMAILEDIT = "emailedit";

    String MOBILEOEDIT = "mobilenoedit";

    String PASSWORDEDIT = "passwordedit";

    String ROLEEDIT = "roleedit";

    String DEPARTMENTEDIT = "departmentedit";

    String CLIENTEDIT = "clientedit";

    String SEARCH_TERM = "search_term";

    String TIME_RANGE = "time_range";

    String ASSET_NAME = "asset_name";

    String ASSET_TYPE = "asset_type";

    String ASSET_UPLOADED_DATE = "asset_uploaded_date";

    /**
     * The only value here in upper case.
     */
    String CREATE_FOLDER = "CREATE_FOLDER";

    String DEPARTMENT_LIST_DROPDOWN = "department_list_dropdown";

    String EMAIL_CHECK_EDIT = "email_check_edit";

    String START_DATE = "start_date";

    String END_DATE = "end_date";

    String FOLDER_SESSION = "folder_session";

    String GST_NUMBER = "gst_number";

    /**
     * Same text as BundleKey.IMAGE_PATH.
     */
    String IMAGE_PATH = "image_path";

    String LOGUSERNAME = "logUsername";

    String LOGUSERPASS = "logUserpass";

    String MOBILE_NUMBR = "mobileNumber";

    String NEW_PASS = "newpassWord";

    String OLD_PASSWORD = "oldpassWord";

    String STORAGE_UNIT_EDIT = "storage_unit_edit";

    String STRENGTH = "strength";

    String UPDATE_TYPE = "update_type";

    String URL = "url";

    String VIEWS = "views";

    /**
     * Differs from STATUS, which is plain "status".
     */
    String VIEW_STATUS = "view_status";


}
