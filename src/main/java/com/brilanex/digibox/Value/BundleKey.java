/*
 * Keys for values passed in Intent extras and Bundles between screens; ImageCrop reads IMAGE_URI
 * and returns IMAGE_PATH. Keys without final can be reassigned at run time.
 */
package com.brilanex.digibox.Value;

public class BundleKey {

    public static final String OWNERID="ownerId";

    public static final String IMAGE_URI = "image_uri";


    public static final String IMAGE_PATH = "image_path";


    public static final String FOLDER_ID = "folder_id";

    /**
     * The value text differs from the constant name, so senders and readers must both use this
     * constant.
     */
    public static String DOWNLOADABLE_VALUE = "downloadable_vlaue";

    public static String FILE_TAG = "file_tag";
    public static String FILE_DESCRIPTION = "file_description";
    public static String FILE_NAME = "file_name";
    public static String FILE_URL = "file_url";

    public static final String FILTER_BY_NAME="filterByName";
    public static final String FILTER_BY_SIZE="filterBysize";
    public static final String FILTER_BY_TYPE="filterByType";
    public static final String FILTER_BY_TAG="filterByTag";
    public static final String FILE_ID="file_id";

}
