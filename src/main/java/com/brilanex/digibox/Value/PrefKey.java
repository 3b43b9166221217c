/*
 * Names of stored preference entries, with APP_PREF_NAME as the store's own name. All fields are
 * public static and not final, so any code can reassign them.
 */
package com.brilanex.digibox.Value;

public class PrefKey {

    public static  String APP_PREF_NAME = "DigiBox";

    public static  String STATUS = "status";

    public static  String TOKEN = "token";

    public static  String ROLE_ID = "role_id";

    public static  String ID = "id";

    public static  String DESIGNATION = "designation";

    public static  String MESSAGE = "message";

    public static  String DATA = "data";
    public static  String IMAGE_URL = "image_url";

    public static  String ORGANIZATION_ID = "organization_id";

    public static  String LANGUAGE = "language";

    public static  String TWOFACTORAUTH = "twoFactorAuth";

    public static  String TOTAL_STORAGE_ALLOWED = "total_storage_allowed";

    public static  String STORAGE_UNIT = "storage_unit";

    public static  String PACKAGE_TYPE_ID = "package_type_id";

    public static  String PACKAGE_TYPE = "package_type";

    public static  String LOG_TYPE = "log_type";

    public static  String DIGISPACE = "digispace";

    public static  String EMAIL = "email";

    public static  String NAME = "name";

    /**
     * Holds the same "role_id" value as ROLE_ID, so both reach one entry.
     */
    public static  String role_id = "role_id";

}
