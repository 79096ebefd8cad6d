/*
 * Holds the app's shared endpoint URLs, key strings, message keys and a few numeric codes. The
 * non-final URL fields start with default values, and changeBaseURL overwrites most of them from a
 * new base. The final URLs, FORGET_PASSWORD and FETCH_LOCALIZATION_DATA are left untouched by that
 * method. Because the rewritten fields are static, any code reading them after the call sees the
 * new base.
 */
package com.renranex.medicaltest.utils;

import android.os.Environment;

import java.io.File;

public class Constant {

    public static final String TESTING_BASE_URL = "https://api.healthapp.example/app_dev.php";

    public static final String BASE_URL = "https://api.healthapp.example/api/";

    public static final String PATIENT_INFO = "https://api.healthapp.example/api/patients";

    public static final String MISC_DATA_URL = "https://api.healthapp.example/api/miscs";

    public static final String REGISTRATION_URL = "https://api.healthapp.example/api/users";

    /**
     * Ends with a slash so a value can be appended directly. changeBaseURL does not rebuild this
     * one, so it keeps its default host.
     */
    public static String FORGET_PASSWORD = "https://api.healthapp.example/api/users/forget_password/";
    /**
     * Trailing slash lets a user-specific segment be appended. changeBaseURL rebuilds this as base
     * plus "users/".
     */
    public static String PROFILE_DATA  = "https://api.healthapp.example/api/users/";

    public static String ANALYZERS = "https://api.healthapp.example/api/analyzers";

    public static String ABOUT_US = "https://api.healthapp.example/api/miscs/about_us";

    public static String TESTS = "https://api.healthapp.example/api/tests";

    public static String TESTS_HISTORY = "https://api.healthapp.example/api/test_histories";

    public static String TEST_CATEGORY_URL = "https://api.healthapp.example/api/test_categories";

    /**
     * Ends with "category=" so a category value is appended as the query parameter's value.
     */
    public static String TEST_CATEGORY_SUBTESTS_URL = "https://api.healthapp.example/api/tests?category=";

    public static String MENU_URL = "https://api.healthapp.example/api/menus";

    public static String FAQ_URL = "https://api.healthapp.example/api/faqs";

    public static String FEEDBACK_URL = "https://api.healthapp.example/api/feedback";

    public static String TEST_URL = "https://api.healthapp.example/api/tests";

    /**
     * Trailing slash for an appended segment. changeBaseURL does not rebuild this one.
     */
    public static String FETCH_LOCALIZATION_DATA = "https://api.healthapp.example/api/locale_datas/";

    /**
     * The key strings below are matched by their values, not their field names, and several differ
     * from their names. For example, CALIBRATION_DONE holds "firstTimeLaunch" and
     * DONT_SHOW_ANALYZER holds "dontshowAnalyser".
     */
    public static final String TESTS_LEFT_COUNT = "testsleft";

    public static final String TEST_ID = "testid";

    public static final String TEST_NAME = "testname";

    public static final String TEST_COUNTER = "testCounter";

    public static final String DONT_SHOW_RECORDS = "dontshowrecords";

    public static final String DONT_SHOW_ANALYZER = "dontshowAnalyser";

    public static final String NO_ANIMATION = "noAnimation";

    public static final String TESTS_TYPE = "Test";

    public static final String TEST_CATEGORIES_TYPE = "TestCategories";

    public static final String LOGIN_MODE = "LOGIN_MODE";

    /**
     * NORMAL_LOGIN and NORMAL_SIGNUP must stay distinct (1 and 2) so the two modes can be told
     * apart.
     */
    public static final int NORMAL_LOGIN = 1;

    public static final int NORMAL_SIGNUP = 2;

    public static final String SPAIN_LOCALE = "es-MX";

    public static final String EMAIL = "email";
    public static final String USER_NAME = "user_name";

    public static final String CURRENT_LOCALE = "currentLocale";

    public static final String USER_ID = "user_id";
    public static final String USER_PWD = "user_pwd";
    public static final String IS_LOGIN = "IS_LOGIN";

    public static final String AUTO_LOGIN = "AUTO_LOGIN";

    public static final String ROLE_TESTER = "ROLE_TESTER";

    public static final String FAVOURITE_LIST = "favourite_tests";

    public static final String CALIBRATION_DONE = "firstTimeLaunch";

    public static final String VERTICAL_ADJUSTMENT = "verticaladjustment";

    public static final String FORGOT_TXT = "forgot_password_text";

    public static final String LOGIN_TXT = "login_section";

    public static final String ENG_LOCALE = "en-US";

    public static final String ENG_LOCALE_VAL = "English";

    public static final String LANG_LIST = "langList";

    public static final String LOCAL_DATA = "localData";

    public static final String LOGO = "logo";

    /**
     * Message keys whose value is the same as the field name.
     */
    public static final String please_wait = "please_wait";
    public static final String no_network_connection = "no_network_connection";
    public static final String lot_id_empty = "lot_id_empty";
    public static final String invalid_lot = "invalid_lot";
    public static final String enter_comments = "enter_comments";
    public static final String downloading_tests = "downloading_tests";
    public static final String sending_feedback = "sending_feedback";
    public static final String feedback_successful = "feedback_successful";
    public static final String enter_correct_details = "enter_correct_details";
    public static final String save_patient_info = "save_patient_info";
    public static final String session_expired = "session_expired";
    public static final String request_failed = "request_failed";

    /**
     * Evaluated once when the class is initialized, from the external storage root. It ends with a
     * separator so a file name can be appended directly.
     */
    public static final String PICTURE_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "ProfilePicture" + File.separator;

    public static final String DEF_ERROR_MSG = "Error performing operation";

    public static final String EXPIRED_MSG = "Expired JWT Token";

    /**
     * 401 is the HTTP Unauthorized status; EXPIRED_MSG above holds the matching expired-token
     * text.
     */
    public static final int ERROR_CODE = 401;

    public static final String PERFORM_TEST = "testType";

    public static final String mAccessToken = "mAccessToken";

    public static int ACTION_REQUEST_IMAGE = 1000;

    public static String ALERT_DIALOG_TITLE = "alertDialogTitle";

    public static String ALERT_DIALOG_MESSAGE = "alertDialogMessage";

    public static String ALERT_DIALOG_TAG = "alertDialogTag";


    public static final String FORCE_CALIBRATE = "forcecalibrate";

    public static final String HORIZONTAL_ADJUSTMENT = "horizontaladjustment";

    /**
     * The parameter named BASE_URL shadows the static constant, so the body uses the argument. The
     * argument needs a trailing slash, because the suffixes have none: "base/" gives "base/tests",
     * but "base" would give "basetests". TESTS and TEST_URL end up with the same value.
     */
    public static void changeBaseURL(String BASE_URL){

        PROFILE_DATA = BASE_URL + "users/";
        ANALYZERS = BASE_URL + "analyzers";
        ABOUT_US = BASE_URL + "miscs/about_us";
        TESTS = BASE_URL + "tests";
        TESTS_HISTORY = BASE_URL + "test_histories";
        TEST_CATEGORY_URL = BASE_URL + "test_categories";
        TEST_CATEGORY_SUBTESTS_URL = BASE_URL + "tests?category=";
        MENU_URL = BASE_URL + "menus";
        FAQ_URL = BASE_URL + "faqs";
        FEEDBACK_URL = BASE_URL + "feedback";
        TEST_URL = BASE_URL + "tests";
    }
}
