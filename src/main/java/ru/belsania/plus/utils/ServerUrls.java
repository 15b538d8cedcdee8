/*
 * Holds the absolute addresses of the app's server endpoints as string constants, plus a shared
 * instance created on first use. Most endpoints are public constants read directly. Three are
 * private and reach callers only through the instance accessors at the end, so those calls need
 * instance() first. Every address is written out in full rather than built from BASE_URL, so
 * changing the base leaves the endpoint constants as they are.
 */
package ru.belsania.plus.utils;

public class ServerUrls {

    /**
     * This is the prefix of every endpoint constant below; BASE_RESULTS_URL points at a separate
     * path. It ends with a slash, so a relative name can be appended directly.
     */
    public static final String BASE_URL = "https://clinic-portal.example/mobile_app/";
    public static final String BASE_RESULTS_URL = "https://clinic-portal.example/results/";

    /**
     * Created on the first instance() call and reused after that. The class has no instance state,
     * so the object only serves the three accessor methods.
     */
    private static ServerUrls _sharedInstance;

    public static ServerUrls instance() {
        if (_sharedInstance == null) {
            _sharedInstance = new ServerUrls();
        }
        return _sharedInstance;
    }

    /**
     * Private, unlike the rest. Callers read these three through categoriesListUrl,
     * categoryListUrl and testDetailUrl.
     */
    private final static String URL_CATEGORIES_LIST = "https://clinic-portal.example/mobile_app/category_list.php";
    private final static String URL_CATEGORY_LIST = "https://clinic-portal.example/mobile_app/test_list.php";
    private final static String URL_TEST_DETAIL = "https://clinic-portal.example/mobile_app/test_detail.php";

    public final static String URL_SEARCH_TESTS = "https://clinic-portal.example/mobile_app/test_search.php";

    /**
     * From here on the constants are public and are read directly as ServerUrls fields, with no
     * instance needed.
     */
    public final static String URL_MEDICAL_CENTERS = "https://clinic-portal.example/mobile_app/lpu_list.php";
    public final static String URL_QUESTIONS_TIMESTAMP = "https://clinic-portal.example/mobile_app/faq_date.php";
    public final static String URL_QUESTIONS = "https://clinic-portal.example/mobile_app/faq_list.php";

    public final static String URL_AUTH_ADD_NEW_MEMBER = "https://clinic-portal.example/mobile_app/user_add_new_member.php";

    public final static String URL_AGREEMENT = "https://clinic-portal.example/mobile_app/agreement.php";
    public final static String URL_SEND_FEEDBACK = "https://clinic-portal.example/mobile_app/send_support_form.php";
    public final static String URL_AUTH_SIGN_IN = "https://clinic-portal.example/mobile_app/user_auth.php";
    public final static String URL_AUTH_SIGN_OUT = "https://clinic-portal.example/mobile_app/user_logout.php";
    public final static String URL_AUTH_REGISTRATION = "https://clinic-portal.example/mobile_app/user_registration.php";
    public final static String URL_AUTH_GET_ADD_FIELDS = "https://clinic-portal.example/mobile_app/user_get_add_fields.php";
    public final static String URL_AUTH_SAVE_ADD_FIELDS = "https://clinic-portal.example/mobile_app/user_save_add_fields.php";
    public final static String URL_DATA_FOR_MEDIC = "https://clinic-portal.example/mobile_app/data_for_medic.php";

    public final static String URL_DELIVERIES = "https://clinic-portal.example/mobile_app/deliveries_get.php";
    public final static String URL_MEDICAL_CENTER_ORDER_AVAILABLE_TIMES = "https://clinic-portal.example/mobile_app/lpu_intervals.php";
    public final static String URL_REGIONS = "https://clinic-portal.example/mobile_app/region_list.php";
    public final static String URL_MEDICAL_CENTERS_FOR_ORDER = "https://clinic-portal.example/mobile_app/lpu_list2.php";

    public final static String URL_SAVE_DELIVERY_OPTIONS = "https://clinic-portal.example/mobile_app/deliveries_save_and_get_order_data.php";
    public final static String URL_ORDER_CREATE = "https://clinic-portal.example/mobile_app/order_create.php";
    public final static String URL_ORDER_EDIT = "https://clinic-portal.example/mobile_app/order_change.php";
    public final static String URL_ORDER_DETAIL = "https://clinic-portal.example/mobile_app/order_data.php";
    public final static String URL_PREPARE_RULES = "https://clinic-portal.example/mobile_app/prepare_rules.php";

    public final static String URL_ORDERS_LIST = "https://clinic-portal.example/mobile_app/orders_list.php";
    public final static String URL_ORDER_VOTES = "https://clinic-portal.example/mobile_app/vote.php";
    public final static String URL_BASKET_REMOVE_TEST = "https://clinic-portal.example/mobile_app/basket_delete.php";

    public final static String URL_ORDER_PAY = "https://clinic-portal.example/mobile_app/order_pay.php";
    public final static String URL_BASKET_ADD_TEST = "https://clinic-portal.example/mobile_app/basket_add.php";

    public final static String URL_BASKET_GET = "https://clinic-portal.example/mobile_app/basket_get.php";

    /**
     * Each accessor returns its constant unchanged and reads no instance state, so every instance
     * gives the same result.
     */
    public String categoriesListUrl() {
        return URL_CATEGORIES_LIST;
    }
    public String categoryListUrl() {
        return URL_CATEGORY_LIST;
    }
    public String testDetailUrl() {return URL_TEST_DETAIL;}
}
