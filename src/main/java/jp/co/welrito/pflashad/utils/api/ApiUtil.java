/*
 * Holds the string and number constants shared by the API layer: endpoint paths and the dataTag
 * field name for ApiInterface, the tag values that choose a server operation, result and flag
 * codes, and column indexes and marker strings for market, widget, quote and contract-month rows.
 */
package jp.co.welrito.pflashad.utils.api;

public class ApiUtil {
    // 通信用
    static final String PATH_XML_DATA = "get_xml_data_for_sp.php";
    static final String PATH_DB_DATA = "get_db_data_for_sp.php";
    static final String PATH_WIDGET_DATA = "get_widget_json.php";
    static final String DATA_TAG = "dataTag";


    /* APIへのパラメータ */

    //User関連
    public static final String AUTH_TAG = "auth";
    /**
     * Tag values are sent verbatim as the dataTag field, so their spelling and case are part of
     * the server contract. This group is lower camel case, while the Get... group below starts
     * with a capital letter.
     */
    public static final String REGISTRATION_TAG = "registration";
    public static final String EXISTCHECK_TAG = "isExist";
    public static final String CHANGE_PASSWORD_TAG = "changePassword";
    public static final String CHECK_PASSWORD_RECORD_TAG = "checkPasswordRecord";


    public static final String ASSET_TAG = "GetAsset";
    public static final String POSITION_TAG = "GetPosition";
    public static final String ORDER_RESULT_TODAY_TAG = "GetResultToday";
    public static final String ORDER_RESULT_DAY_TAG = "GetResultDay";
    public static final String ORDER_RESULT_ALL_TAG = "GetResultAll";
    public static final String ORDER_RESULT_DAYS_TAG = "GetResultDays";
    public static final int ORDER_RESULT_DATA_TYPE_LIMIT_ORDER = 1;
    public static final String FX_TAG = "GetFx";
    public static final String WAREHOUSE_TAG = "GetWareHouse";
    public static final String MARQUEE_TAG = "GetMarquee";
    public static final String NEWS_TAG = "GetNews";
    public static final String NEWS_DETAIL_TAG = "GetNewsDetail";
    public static final String INFO_TAG = "GetOshirase";
    public static final String CX_MILEAGE_INQUIRE_TAG = "GetCxmileageInquire";
    public static final String CX_MILEAGE_REQUEST_TAG = "GetCxmileageRequest";
    public static final String POSITION_BY_BRAND_TAG = "GetPositionBrand";
    public static final String CX_MILEAGE_SEND_REQUEST_TAG = "SendCxmileageRequest";

    public static final int CX_MILEAGE_COURSE_GOLD = 1;
    public static final int POSITION_TYPE_ID_TOTAL = 1;

    public static final String MST_TAG = "getMstList";
    public static final String CM_TAG = "getContractMonth";
    /**
     * Unlike the other tags, this one is the digit string "1".
     */
    public static final String QUOTE_TAG = "1";
    public static final String CHART_TAG = "getChartData";
    public static final String OHLC_TAG = "getOhlcData";
    public static final String HOLIDAY_TAG = "getHoliday";

    public static final String MENU_TAG = "getOptionMenu";
    public static final String VERSION_CHECK_TAG = "getNewVersion";

    public static final String LOG_TAG = "log";
    public static final String INQUIRY_MENU_RESULT_TAG = "GetInquiryMenuResult";
    public static final String INQUIRY_MENU_ORDER_URL_TAG = "getOrderUrl";

    // ウイジェット用
    public static final String GOOD_BID_TAG = "gb";
    /**
     * These are short side codes: bid codes end in b and ask codes end in s, with a leading g on
     * the "good" variants.
     */
    public static final String GOOD_ASK_TAG = "gs";
    public static final String BID_TAG = "b";
    public static final String ASK_TAG = "s";

    public static final String MENU_TYPE_URL = "url";
    public static final String MENU_TYPE_APP = "app";
    public static final String MENU_TYPE_TEL = "telno";

    // 認証関連
    public static final int API_RESULT_NOTHING = 0;
    /**
     * Result codes are 1 for success, 0 for nothing, 2 for a mileage error and -1 for a general
     * error, so 0 is distinct from both success and failure.
     */
    public static final int API_RESULT_OK = 1;
    public static final int API_RESULT_ERROR_MILEAGE = 2;
    public static final int API_RESULT_ERROR = -1;

    // メニュー関連
    public static final int MENU_TYPE_BROWSER_EXTERNAL = 1;

    // ウイジェット用定数
    // 0 : 銘柄, 1 : 期目, 2 : 時価, 3 : 前日比, 4 : サーキットブレーカー, 5 : SCB/DCB
    public static final int WIDGET_TAGNAME = 0;
    /**
     * Column indexes into a widget row are declared out of numeric order, but each value from 0 to
     * 5 appears once, as the comment above lists.
     */
    public static final int WIDGET_CONTRACTMONTH = 1;
    public static final int WIDGET_CB_STATUS = 5;
    public static final int WIDGET_CURRENT = 2;
    public static final int WIDGET_CHANGE = 3;
    public static final int WIDGET_CIRCUITBREAKER = 4;
    // 5 min. in milliseconds
    public static final int WIDGET_UPDATE_INTERVALS_DEFAULT = 1_000 * 60 * 5;

    // マーケット用定数
    // 0 : 銘柄, 1 : 期目, 2 : 時価, 3 : 本日高値, 4 : 本日安値, 5 : 前日比, 6 : 矢印, 7 : 出来高, 8 : サーキットブレーカー, 9 : SCB/DCB
    public static final int MARKET_TAGNAME = 0;
    /**
     * Market row indexes run from 0 to 9 without gaps, so a row needs ten columns before
     * MARKET_CB_STATUS can be read.
     */
    public static final int MARKET_CONTRACTMONTH = 1;
    public static final int MARKET_CURRENT = 2;
    public static final int MARKET_HIGH = 3;
    public static final int MARKET_LOW = 4;
    public static final int MARKET_CHANGE = 5;
    public static final int MARKET_ARROW = 6;
    public static final int MARKET_VOLUME = 7;
    public static final int MARKET_CIRCUITBREAKER = 8;
    public static final int MARKET_CB_STATUS = 9;

    // 相場情報用定数
    public static final int QUOTE_TYPE = 0;
    /**
     * QUOTE_TYPE, QUOTE_NUM, QUOTE_SIZE, QUOTE_VAL and QUOTE_CNT use the values 0 to 3, which
     * overlap the run from 1 to 17 below (QUOTE_NUM and QUOTE_OPEN are both 1), so each set only
     * makes sense against its own data.
     */
    public static final int QUOTE_NUM = 1;
    public static final int QUOTE_SIZE = 1;

    public static final int QUOTE_CNT = 3;
    /**
     * Quote fields run from 1 to 17 without gaps, from open through CB status, and a price is
     * followed by its time where one exists: QUOTE_HIGH is 3 and QUOTE_HIGHHOUR is 4.
     */
    public static final int QUOTE_OPEN = 1;
    public static final int QUOTE_OPENHOUR = 2;
    public static final int QUOTE_HIGH = 3;
    public static final int QUOTE_HIGHHOUR = 4;
    public static final int QUOTE_LOW = 5;
    public static final int QUOTE_LOWHOUR = 6;
    public static final int QUOTE_CURRENT = 7;
    public static final int QUOTE_CURRENTHOUR = 8;
    public static final int QUOTE_VAL = 2;
    public static final int QUOTE_CHANGE = 9;
    public static final int QUOTE_BID = 10;
    public static final int QUOTE_BID_CNT = 11;
    public static final int QUOTE_ASK = 12;
    public static final int QUOTE_ASK_CNT = 13;
    public static final int QUOTE_VOLUME = 14;
    public static final int QUOTE_SETTLEMENT = 15;
    public static final int QUOTE_CIRCUITBREAKER = 16;
    public static final int QUOTE_CB_STATUS = 17;


    // 期目用定数
    public static final int CM_CONTRACT_MONTH = 0;
    /**
     * Contract-month columns run from 0 to 13 without gaps.
     */
    public static final int CM_PRESETTLEMENT = 1;
    public static final int CM_OPEN = 2;
    public static final int CM_HIGH = 3;
    public static final int CM_LOW = 4;
    public static final int CM_CURRENT = 5;
    public static final int CM_CHANGE = 6;
    public static final int CM_BID = 7;
    public static final int CM_ASK = 8;
    public static final int CM_VOLUME = 9;
    public static final int CM_SETTLEMENT = 10;
    public static final int CM_CURRENTHOUR = 11;
    public static final int CM_CIRCUITBREAKER = 12;
    public static final int CM_CB_STATUS = 13;

    //マーキー用定数
    public static final int MARQUEE_TYPE_NEWS = 1;
    /**
     * These values fit the int typeId field of getMarquee: 1 for news and 3 for FX.
     */
    public static final int MARQUEE_TYPE_FX = 3;


    //REGEXパターン
    public static final String VALUE_REGEX = "-?[\\d\\.]+";
    /**
     * VALUE_REGEX matches an optional minus and then one or more digits or dots, so -12.5 and 300
     * match while +5 does not. SPLIT_STR as a regex matches one tab, so String.split with it turns
     * a line holding A, a tab and B into A and B.
     */
    public static final String SPLIT_STR = "\\t";

    // その他
    public static final int CONTRACTMONTH_SPOT = 1;

    // 表示用
    public static final String MARKET_BLANK = " ";
    public static final String MARKET_HISTORICAL_STR = "***";
    /**
     * "***" starts with "**", so a startsWith or contains check for the update marker also accepts
     * the historical marker; test for the historical marker first.
     */
    public static final String MARKET_UPDATE_STR = "**";

    public static final String NULL_STR = "#";

    // サーキットブレーカーに関する定数
    public static final String CIRCUITBREAKER_SCB_STR = "*";
    /**
     * Circuit-breaker state has three encodings: * and D as row markers, status codes "1" and "2",
     * and the display labels SCB and DCB.
     */
    public static final String CIRCUITBREAKER_DCB_STR = "D";
    public static final String CB_STATUS_SCB = "1";
    public static final String CB_STATUS_DCB = "2";
    public static final String CB_SCB_VIEW_STR = "SCB";
    public static final String CB_DCB_VIEW_STR = "DCB";

    // etc
    public static final String CONTRACTMONTH_SPOT_NAME = "　";
    /**
     * Arrow codes are strings compared by content: "1" means up, "2" down, "0" no change, and a
     * single space means blank.
     */
    public static final String MARKET_ARROW_UP = "1";
    public static final String MARKET_ARROW_DOWN = "2";
    public static final String MARKET_ARROW_NO_CHANGE = "0";
    public static final String MARKET_ARROW_BLANK = " ";

    // バージョン確認用
    public static final int VERSION_CHECK_ACTION_FLAG_NOTHING = 1;
    /**
     * Version-check actions start at 1, so 0 matches none of them.
     */
    public static final int VERSION_CHECK_ACTION_FLAG_MESSAGE = 2;
    public static final int VERSION_CHECK_ACTION_FLAG_STORE = 3;

    public static final int INQUIRY_MENU_RESULT_STATUS_SHOW_MESSAGE = 1;
}
