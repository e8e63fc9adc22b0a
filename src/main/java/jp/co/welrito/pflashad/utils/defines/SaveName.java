/*
 * Gathers fixed string keys in one class so every piece of code that uses them shares one
 * spelling. Most values are the lowercase form of the constant's own name, but PREF_NAME holds
 * "pref" and WIDGET_TAGNAME ends in an extra underscore.
 */
package jp.co.welrito.pflashad.utils.defines;

public class SaveName {

    public static final String PREF_NAME = "pref";
    public static final String AUTH_RESULT = "auth_result";
    public static final String MST_LIST = "mst_list";
    public static final String MENU_LIST = "menu_list";
    public static final String MENU_TITLE = "menu_title";
    public static final String LAST_SHOW_TAGNAME = "last_show_tagname";
    public static final String LAST_SHOW_TAG_DISPNAME = "last_show_tag_dispname";
    public static final String LAST_SHOW_TAG_SPOT_FLAG = "last_show_tag_spot_flag";
    public static final String HOLIDAY_LIST = "holiday_list";
    public static final String BRANCH_ID = "branch_id";
    public static final String LAST_ACCESS_TIME = "last_access_time";
    public static final String REGISTRATION_FLAG = "registration_flag";
    public static final String LOGIN_ID = "login_id";
    public static final String USER_ID = "user_id";
    public static final String UNIQUE_ID = "unique_id";
    public static final String PASSWORD_AAD = "password_aad";
    public static final String PASSWORD_KEYSET = "password_keyset";
    public static final String WIDGET_UPDATE_INTERVAL = "widget_update_interval";
    /**
     * Only this value ends in an underscore, so any text appended to it stays separated from the
     * prefix.
     */
    public static final String WIDGET_TAGNAME = "widget_tagname_";
    public static final String INQUIRY_MENU_ORDER_URL = "inquiry_menu_order_url";
}
