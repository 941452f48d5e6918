/*
 * Process-wide static state shared across screens: server and update hosts, user ids, location
 * values, fixed UI strings, version and update flags, image bitmaps, and the SQL CREATE TABLE
 * statements for the local database. Every field is public, static and not final, so any class can
 * read or overwrite it, and the values last only while the process lives, since nothing here saves
 * them.
 */
package com.elrono.app;

import android.graphics.Bitmap;

import java.util.HashMap;

public class GlobalVars {
    /**
     * ForgetPassword sets this to false just before it restarts the app at SplashScreen.
     */
    public static boolean EXIT_APP = false;
    /**
     * Stays null until some class assigns a map, so readers must handle null.
     */
    public static HashMap<Integer, String> globalMap = null;
    public static int main_problem = 100;
    public static long time;
    public static String apkname = "captain";
    public static String API_LINK = "https://portal.example/";

    /**
     * Holds the same value as API_LINK.
     */
    public static String API_LINK_enaksha = "https://portal.example/";

    /**
     * Host that Screen1's self-update downloads the APK from.
     */
    public static String UPDATE_LINK = "http://updates.example/";

    public static String ext = "1.6";
    public static String saved_page = "";
    public static boolean back = false;
    public static boolean update = false;
    /**
     * An int that is separate from the String User_ID; nothing in this class keeps the two in
     * step.
     */
    public static int user_id = 1;
    public static long OTP = 0;
    public static int saved_m1 = 0;
    public static int saved_m2 = 0;
    public static int saved_category_id = 0;
    public static String saved_checked_boxes = null;
    public static int Page = 0;
    public static String imei = "0000";
    public static int taken = 0;
    /**
     * All of these coordinate fields start at 0.0 and are plain doubles with no set or unset flag.
     */
    public static double LATTITUDE = 0;
    public static double LONGITUDE = 0;
    public static double LAT = 0;
    public static double LNG = 0;
    public static double LATTITUDE_MAP = 0;
    public static double LONGITUDE_MAP = 0;
    public static String LOCATION_ADDRESS = "";
    public static boolean MAPSLT = false;
    public static String GPS_TYPE = "GPS";
    public static String user_type_id = "0";
    public static int supervisor_id = 0;
    public static int id = 0;
    public static int preference_id = 1;
    public static String module_id = "Citizen Module";
    /**
     * Starts at -1, while citycode1 starts at "0" and provincecode at 0.
     */
    public static int citycode = -1;
    public static String citycode1 = "0";
    public static int provincecode = 0;
    public static String exit_message = "Are you sure you want to exit?";
    public static String update_message = "An Update is available. Do you want to update?";
    public static String home_message = "Close enumeration?";
    public static String submission_id = "";

    /**
     * Selects rank ids and descriptions only from user_rank rows whose is_deleted is 0.
     */
    public static String query = "select rank_id, rank_desc from user_rank where is_deleted=0";
    public static String VFNAME = null;
    public static String user_name = "";
    public static String spinner_message = "Please select an option";
    public static String save_message = "Successfully saved";
    public static String mobilenum = "";
    public static String lattext = "Latitude";
    public static String longtext = "Longitude";
    public static String sign = "Sign in";
    public static String newservey = "New Survey";
    public static String sprovince = "Select Province";
    public static String scity = "Select District";
    public static String preference = "Language Preference";
    public static String Contact_Number = null;

    public static int overall_status = 0;
    public static String yes = "Yes";
    public static String no = "No";
    public static String comment = "Comment";
    public static String submit = "Submit";

    public static int versionCode = 0;
    public static String versionName = "0.0";
    public static boolean Permission_status = false;
    public static boolean version_update = false;
    /**
     * Kept as a String; ForgetPassword passes it through String.valueOf as the bound argument of
     * its users lookup.
     */
    public static String User_ID = "0";
    public static boolean APP_Update = false;

    /**
     * Static references keep these bitmaps reachable until they are reassigned or set to null.
     */
    public static Bitmap bitmap_img_one = null;
    public static Bitmap bitmap_img_two = null;
    public static Bitmap bitmap_img_three = null;
    public static Bitmap bitmap_img_four = null;
    public static Bitmap bitmap_img_five = null;

    public static String gravience_id = "0";
    public static String XYZ = "0.00";
    public static String syncError = "";
    public static int countDataDownloadFunctn = 0;
    public static String scruinty_date = "0";
    public static boolean isLaunch = true;

    //Tables
    public static String CREATE_TABLE_CAP_DISTRICT = "CREATE TABLE cap_district (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT,is_deleted INTEGER DEFAULT '1')";

    public static String CREATE_TABLE_CAP_ULB = "CREATE TABLE cap_ULB (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT,is_deleted INTEGER DEFAULT '1')";

    /**
     * status and is_deleted have no default here, so an insert that leaves them out stores NULL.
     */
    public static String CREATE_TABLE_NEWS = "CREATE TABLE news (id INTEGER PRIMARY KEY AUTOINCREMENT, image_name TEXT," +
            "image_path TEXT," +
            "image_heading TEXT," +
            "image_caption TEXT, " +
            "created_on TEXT," +
            "status INTEGER," +
            "is_deleted INTEGER," +
            "modified_on TEXT )";
    public static String CREATE_TABLE_FEEDBACK = "CREATE TABLE feedback (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "submission_id TEXT," +
            "feedback TEXT," +
            "version TEXT," +
            "user_id TEXT, " +
            "created_on TEXT," +
            "status INTEGER," +
            "is_deleted INTEGER," +
            "modified_on TEXT )";

    /**
     * Holds one text status column next to is_deleted, which also has no default.
     */
    public static String CREATE_TABLE_APP_STATUS = "CREATE TABLE application_status (id INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "application_status_type TEXT DEFAULT false,is_deleted INTEGER )";
    /**
     * Each row records a table name, a column name and a column type, all as text.
     */
    public static String CREATE_TABLE_TABLE_UPDATES = "CREATE TABLE table_updates (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "table_name TEXT,column_name TEXT," +
            "column_type TEXT," +
            "is_deleted INTEGER)";

    public static String CREATE_TABLE_ROAD = "CREATE TABLE road (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "road_name TEXT,is_deleted INTEGER DEFAULT '0')";

    /**
     * This table and the lookup tables after it keep a separate text *_id column, such as
     * district_id, next to the local autoincrement id, so the two numberings are independent.
     */
    public static String CREATE_TABLE_DISTRICT = "CREATE TABLE district (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "district_id TEXT,district_name TEXT,is_deleted INTEGER DEFAULT '0' )";

    public static String CREATE_TABLE_BUILDING_TYPE = "CREATE TABLE building_type (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "building_type_id TEXT,building_type_name TEXT,is_deleted INTEGER DEFAULT '0')";

    public static String CREATE_TABLE_BUILDING_CATEGORY = "CREATE TABLE building_category (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "building_category_id TEXT,building_category_name TEXT,is_deleted INTEGER DEFAULT '0')";

    public static String CREATE_TABLE_type_of_proposed_site = "CREATE TABLE type_of_proposed_site (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "site_id TEXT,site_name TEXT,is_deleted INTEGER DEFAULT '0')";

    public static String CREATE_TABLE_LOCATION = "CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "location_id TEXT,location_name TEXT,is_deleted INTEGER DEFAULT '0')";


    /**
     * Every data column is TEXT, including unique_id, application_date_time and sub_id, so a
     * cursor returns them as strings.
     */
    public static String CREATE_TABLE_save_application = "CREATE TABLE application (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "is_deleted INTEGER DEFAULT '0'," +
            "name TEXT," +
            "mobile_number TEXT ," +
            "email TEXT ," +
            "plot_number TEXT , " +
            "address TEXT, " +
            "zone TEXT, " +
            "ward TEXT, " +
            "road_name TEXT, " +
            "village_name TEXT, " +
            "district_name TEXT, " +
            "building_type TEXT,building_category TEXT ," +
            " proposed_site_address TEXT, " +
            "unique_id TEXT, " +
            "application_date_time TEXT , " +
            "type_of_proposed_site TEXT , " +
            "location TEXT, " +

            "status TEXT," +
            "sub_id TEXT)";

    /**
     * Both times are stored as TEXT; if they are written in the yyyy-MM-dd HH:mm:ss form used
     * elsewhere in this code, string order matches time order.
     */
    public static String CREATE_TABLE_APproval_time = "CREATE TABLE approve_time (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "is_deleted INTEGER DEFAULT '0'," +
            "create_datetime TEXT," +
            "auto_approval_datetime TEXT)";

    /**
     * The three latitude and longitude pairs, for front, back and one side, are stored as TEXT, so
     * SQL comparisons on them are text comparisons unless the values are cast.
     */
    public static String CREATE_TABLE_property_approval = "CREATE TABLE property_approve (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "is_deleted INTEGER DEFAULT '0'," +
            "building_plan TEXT , " +
            "property_doc TEXT , " +
            "last_property_tax TEXT , " +
            "any_other TEXT , " +
            "photo_visit_one TEXT , " +
            "photo_visit_two TEXT , " +
            "photo_visit_three TEXT , " +
            "comments TEXT, " +
            "approved TEXT , " +
            "sub_id TEXT, " +
            "latFront TEXT , " +
            "longFront TEXT , " +
            "latBack TEXT , " +
            "longBack TEXT , " +
            "latOneside TEXT , " +
            "longOneside TEXT )";

    /**
     * sub_id also appears in application, property_approve and both comment tables; no foreign key
     * is declared, so any link between their rows depends only on matching values.
     */
    public static String CREATE_TABLE_applicant_prop_data = "CREATE TABLE property_applicant_data (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "is_deleted INTEGER DEFAULT '0'," +
            "name TEXT , " +
            "zone TEXT , " +
            "type_of_proposed_site TEXT , " +
            "unique_id_architect TEXT , " +
            "scrutiny_on TEXT , " +
            "status TEXT , " +
            "modified_on TEXT , " +
            "sub_id TEXT  )";

    public static String CREATE_TABLE_comment_insert_data = "CREATE TABLE property_comment_edit_data (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "is_deleted INTEGER DEFAULT '0'," +
            "user_id TEXT , " +
            "sub_id TEXT ," +
            "comments TEXT , " +
            "created_on TEXT , " +
            "approve TEXT , " +
            "comment_edit_by TEXT )";

    public static String CREATE_TABLE_comment_download_data = "CREATE TABLE property_comment_download (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "is_deleted INTEGER DEFAULT '0' , " +
            "comments TEXT , " +
            "sub_id TEXT , " +
            "user_id TEXT , " +
            "created_on TEXT , " +
            "approval TEXT , " +
            "created_by TEXT )";


    public static String CREATE_TABLE_ZONE = "CREATE TABLE zone (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "zone_name TEXT,is_deleted INTEGER DEFAULT '0')";

    /**
     * Separate from cap_ULB: this table adds a text ulb_id and defaults is_deleted to 0 rather
     * than 1.
     */
    public static String CREATE_TABLE_ULB = "CREATE TABLE ulb (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ulb_id TEXT,ulb_name TEXT,is_deleted INTEGER DEFAULT '0')";

}
