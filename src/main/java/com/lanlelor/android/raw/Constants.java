/*
 * Central table of shared values: key strings, integer request and permission codes, media file
 * names, and cache sizes derived from the heap. Every field is static. CONFIG_FOLDER and the three
 * cache sizes are computed when the class first loads, so first use fixes them for the whole
 * process. The String fields other than UI, UIE and CONFIG_FOLDER are not final, so any code can
 * reassign them and later readers see the change.
 */
package com.lanlelor.android.raw;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.MyUtility;

public class Constants {


    /**
     * Has no initializer, so it stays null until some code assigns it; readers must be ready for
     * null.
     */
    public static String GOTO_DEEP_LINK;
    public static final String UI = "user_interface";
    public static final String UIE = "user_interface_e";
    /**
     * Read through MyUtility.context while the class initializes. That context must already be set
     * when Constants is first touched; otherwise the getString call fails, the class cannot
     * initialize, and later uses throw NoClassDefFoundError.
     */
    public static final String CONFIG_FOLDER = MyUtility.context
            .getString(R.string.config_folder);
    /**
     * Request codes run from 100 to 111, with 26 placed apart below, and each is distinct. Give
     * any new code a number not used here or in the permission block 112–122, so two requests
     * cannot be confused.
     */
    public static final int CAMERA_REQUEST_IMAGE = 100;
    public static final int GALLERT_REQUEST_IMAGE = 101;
    public static final int PIC_CROP = 102;
    public static final int PROFESSIONAL_SELECTION = 103;
    public static final int NO_INTERNET_RESPONSE_CODE = 104;
    public static final int FYBER_OFFER_WALL = 105;
    public static final int TWITTER_SHARE = 106;
    public static final int FACEBOOK_NATIVE_SHARE_REQUEST_CODE = 107;
    public static final int PACKAGE_STORE_REQUEST_CODE = 108;
    public static final int PACKAGE_STORE_PROF_REFRESH = 111;
    /**
     * This code sits outside the 100-series of its neighbours, but it still matches no other code
     * in this class.
     */
    public static final int PACKAGE_STORE_CALL_ACTIVITY_RESULT = 26;
    public static final int CARD_INFO_ACTIVITY = 109;
    public static final int SCAN_REQUEST_CODE = 110;

    //permissions
    public static final int EXTERNAL_STORAGE_PERMISSION = 112;
    /**
     * Permission codes continue from 112 to 122, with 119 unused, so they never overlap the
     * request codes above.
     */
    public static final int RECORD_AUDIO_PERMISSION = 113;
    public static final int EXTERNAL_AND_RECORD_AUDIO_PERMISSION = 114;
    public static final int PHONE_PERMISSION = 115;
    public static final int EXTERNAL_GALLERY_AND_CAMERA_STORAGE_PERMISSION = 116;
    public static final int EXTERNAL_PROFILE_IMAGE_STORAGE_PERMISSION = 117;
    public static final int RECORD_AUDIO_FOR_CALL_PERMISSION = 118;
    public static final int LOCATION_PERMISSION = 120;
    public static final int CALL_PERMISSION = 121;
    public static final int PROF_CALL_PERMISSION = 122;


    public static final int PROFS_GALLERY_NUMBER = 4;


    public static final int INVITETHREASHOLD = 25;
    public static String PCR = "pcr";
    public static String PCG = "pcg";
    public static String PCB = "pcb";


    public static String SPLASH_IMAGE = "splash_image";
    public static String SHOULD_USE_CLOUD_SPLASH = "should_use_cloud_splash";
    public static String SPLASH_URL = "splash_url";

    public static String DID_SET_INITIAL_LANGUAGE = "initial_language";
    public static String SELECTED_LANGAUGE = "selected_language";
    public static String SHOW_SECTION_HELP = "section_help";
    public static String SHOW_ARTICLE_SECTION_HELP = "article_section_help";
    public static String NOT_INITIAL_START = "not_initial_start";
    public static String APP_LANGUAGES = "app_languages";
    public static String USER_OBJECT = "user_object";
    public static String EDIT_PROFILE_FROM_LOGIN = "eidt_profile_from_login";
    public static String EDIT_PROFILE_SIGNUP = "eidt_profile_signup";
    public static String COMPLETE_PROFILE = "complete_profile";
    public static String ADD_PHONE_NUMBER = "add_phone_number";
    public static String VIEW_PROFILE = "view_profile";
    public static String APP_IMAGE_FOLDER = "kuwwati";
    public static String AUDIO = "audio";

    /**
     * Recording names end in .m4a and the player file names below end in .mp3, so a recorded file
     * and a player file never share a name.
     */
    public static String RECORDED_AUDIO_FILE_NAME = "recorded_audio.m4a";

    public static String CLARIFICATION_RECORDED_AUDIO_FILE_NAME = "clarification_recorded_audio.m4a";

    public static String RECORDED_AUDIO_FILE_NAME_TEMP = "recorded_audio_temp.m4a";
    public static String PLAYER_PROF_AUDIO_FILE_NAME = "player_prof_audio.mp3";
    public static String PLAYER_USER_CLARIFICATION_AUDIO_FILE_NAME = "player_user_clarification_audio.mp3";
    public static String PLAYER_PROF_CLARIFICATION_AUDIO_FILE_NAME = "player_prof_clarification_audio.mp3";
    public static String PLAYER_USER_AUDIO_FILE_NAME = "player_user_audio.mp3";
    public static String PNG = "png";
    public static String JPG = "jpg";
    public static String TAKE_IMAGE_URI = "kuwwati";
    public static String UPLOAD_TYPE = "upload_type";
    public static String UPLOAD_TITLE = "upload_title";
    public static String PROFESSIONAL_OBJECT = "professional_object";
    public static String PROFESSIONAL_ID = "professional_id";
    public static String PROFESSIONAL_NAME = "professional_name";
    public static String PROFESSIONAL_IMAGE = "professional_image";
    public static String CONTACT_US_RECEIPT = "contact_us_receipt";
    public static String CONTACT_US_USER_ID = "contact_us_user_id";
    public static String CONTACT_US_ERROR_CODE = "contact_us_error_code";
    public static String CONTACT_US_ERROR_MESSAGE = "contact_us_error_message";
    public static String SHOW_DASHBOARD_AS_INBOX = "show_dashboard_as_inbox";
    public static String FROM_INBOX = "FROM_INBOX";
    public static String PROFESSIONAL_OBJECT_ID = "professional_object_id";
    public static String PROFESSIONAL_GALLERY_OBJECT = "professional_gallery_object";
    public static String ACTIVE_PROFESSIONAL = "active_professionals";
    public static String DASHBOARD_CLICK_ITEM = "dashboard_click_item";
    public static String WEBVIEW_LINK_URL = "webview_link_url";
    public static String PARSE_SESSION_ID = "parse_session_id";
    public static String IMAGE_DETAILS_URL = "image_details_url";
    public static String IMAGE_DETAILS_MEMORY_CACHE = "image_details_memory_cache";
    public static String LAST_NOTIFICATION_DATE = "last_notification_date";

    public static String SENT_SUCCESSFUL_REQUEST = "send_successful_request";
    public static String OLD_PROFESSIONAL_STATUS = "old_professional_status";
    public static String OLD_CALL_PROFESSIONAL_STATUS = "old_call_professional_status";
    /**
     * These two keys carry text that does not match their field names. The string, not the field
     * name, is the key: renaming a field changes nothing, but editing its text yields a different
     * key.
     */
    public static String DID_LAUNCH_MARKET = "old_professional_status_5";
    public static String DID_PRESS_TWICE_ON_RATE = "did_press_twice_on_rate5";
    public static String PROFESSIONAL_SERVER_LANGUAGE = "professional_server_language";
    public static String APPLICATION_VERSION_CODE = "application_version_code";
    public static String ADD_IMAGE_MAX_SIZE = "add_image_max_size";
    public static String VIDEO_URL = "video_url";
    public static String YOUTUBE_URL = "youtube_url";
    public static String DASHBOARD_TYPE = "dashboard_type";
    public static String DASHBOARD_USER_ID = "dashboard_user_id";
    public static String DASHBOARD_FROM_HISTORY = "dashboard_from_history";
    public static String UE = "ue";
    public static String NORMAL_DONWLOAD = "normal_download";
    public static String DID_COME_FROM_BRANCH = "did_come_from_branch";
    public static String LAST_BRANCH_CAMPAIGN = "last_branch_campaign";
    public static String LAST_BRANCH_CAMPAIGN_INFORMATIVE = "last_branch_campaign_informative";

    public static String UPDATED_APP_NAME = "Kuwwati.apk";

    public static String UPDATE_FROM_SETTINGS = "update_from_settings";

    public static String CARD_INFO_OBJECT = "card_info_activity";
    public static String U_P_W_S = "u_p_w_s";
    public static String STORE_ITEM_ID = "store_item_id";

    public static String FROM_STORE = "from_store";

    public static String TUTOTRIAL = "tutorial";

    public static String NOT_FIRST_INSTALL = "not_first_install";

    public static String RECIPEINT_ID = "recipient_id";
    public static String DID_ASK_FOR_LOCATION = "did_ask_for_location";
    public static String DID_WATCH_TUTORIAL = "did_watch_tutorial";

    public static int BANNER_HEIGHT_TABLET = 90;
    public static int BANNER_HEIGHT_NORMAL = 50;

    // Image cache sizes in KB, as fractions of the maximum heap
    public static int SELECT_PROFS_IMAGE_CACHE = (int) ((double) Runtime.getRuntime().maxMemory() * 0.4 / 1024.0);
    /**
     * Worked example with a 256 MB heap (268,435,456 bytes): the three sizes come to 104,857,
     * 52,428 and 26,214 KB after truncation. Together they can claim 0.7 of the heap, and each is
     * fixed once, at class load.
     */
    public static int COMMENTS_IMAGE_CACHE = (int) ((double) Runtime.getRuntime().maxMemory() * 0.2 / 1024.0);
    public static int REQUESTS_IMAGE_CACHE = (int) ((double) Runtime.getRuntime().maxMemory() * 0.1 / 1024.0);
}
