/*
 * Declares the server calls the app makes through Retrofit, each a form-encoded POST to one of
 * three PHP endpoints named in ApiUtil and resolved against the base URL set by ApiClient. Most
 * calls send a dataTag field that picks the server-side operation, plus fields specific to the
 * call; the widget call sends an arbitrary field map instead. Responses are parsed into the item
 * classes in the return types by the Gson converter that ApiClient installs.
 */
package jp.co.welrito.pflashad.utils.api;

import io.reactivex.Observable;

import java.util.HashMap;

import jp.co.welrito.pflashad.utils.items.AssetItem;
import jp.co.welrito.pflashad.utils.items.AuthInquireItem;
import jp.co.welrito.pflashad.utils.items.ChartDatasetItem;
import jp.co.welrito.pflashad.utils.items.ChartOhlcItem;
import jp.co.welrito.pflashad.utils.items.ContractMonthItem;
import jp.co.welrito.pflashad.utils.items.CxMileageInfoItem;
import jp.co.welrito.pflashad.utils.items.FxItem;
import jp.co.welrito.pflashad.utils.items.HolidayItem;
import jp.co.welrito.pflashad.utils.items.InfoItem;
import jp.co.welrito.pflashad.utils.items.InquiryMenuResultItem;
import jp.co.welrito.pflashad.utils.items.MarketItem;
import jp.co.welrito.pflashad.utils.items.MarqueeItem;
import jp.co.welrito.pflashad.utils.items.MenuItem;
import jp.co.welrito.pflashad.utils.items.MstShouhinItem;
import jp.co.welrito.pflashad.utils.items.NewsDetailItem;
import jp.co.welrito.pflashad.utils.items.NewsListItem;
import jp.co.welrito.pflashad.utils.items.OrderResultDaysItem;
import jp.co.welrito.pflashad.utils.items.OrderResultItem;
import jp.co.welrito.pflashad.utils.items.PositionItem;
import jp.co.welrito.pflashad.utils.items.ResultCodeItem;
import jp.co.welrito.pflashad.utils.items.VersionCheckItem;
import jp.co.welrito.pflashad.utils.items.WarehouseItem;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {
    // 認証用
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<AuthInquireItem> loginInquire(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("telno") String tel
    );

    /**
     * Sends the password under the form key passwd, together with the tag, to the database
     * endpoint; the outcome is read from the returned ResultCodeItem.
     */
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<ResultCodeItem> authPassword(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("passwd") String password
    );

    /**
     * Sends only the tag field, so any user identity the request carries comes from the user_id
     * and branch_id headers that ApiClient adds.
     */
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<ResultCodeItem> checkPasswordRecord(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    /**
     * Both passwords travel in the same form body, as oldPasswd and newPasswd. Argument order
     * matters, since both are Strings and swapping them still compiles.
     */
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<ResultCodeItem> changePassword(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("oldPasswd") String oldPassword,
            @Field("newPasswd") String newPassword
    );


    // Assetタブ
    // アセット
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<AssetItem> getAsset(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // ポジション
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<PositionItem> getPosition(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // 仮想倉庫
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<WarehouseItem> getWarehouse(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // 為替レート
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<FxItem> getFx(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // アラートホルダー
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<MarqueeItem> getMarquee(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("typeId") int typeId
    );

    // ニュース
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<NewsListItem> getNewsList(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("provider") String provider
    );

    // 詳細
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<NewsDetailItem> getNewsDetail(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("uID") String uId,
            @Field("dday") String dday,
            @Field("keys") String keys
    );

    // お知らせ
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<InfoItem> getInfo(
            @Field(ApiUtil.DATA_TAG) String tag
    );


    // Marketタブ
    // マーケット
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<MstShouhinItem> getMstList(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // 期日一覧取得
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<ContractMonthItem> getCmList(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("default_flag") int isNear,
            @Field("tagname") String tagName,
            @Field("three_month_delivery") int isThreeMonth
    );

    // 動的チャートデータ
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Observable<ChartDatasetItem> getChartData(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("unitId") int unit,
            @Field("unitCnt") int unitCnt,
            @Field("tagname") String tagname,
            @Field("technicalId") int technicalId
    );

    // 動的チャート OHLCデータ
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Observable<ChartOhlcItem> getOhlcData(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("unitId") int unit,
            @Field("unitCnt") int unitCnt,
            @Field("tagname") String tagname

    );


    // Othersタブ
    // 約定結果　過去分
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<OrderResultItem> getOrderResult(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("day") String day
    );

    // 約定結果 日付一覧
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<OrderResultDaysItem> getOrderResultDays(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // アセット情報 CxMileageInquiry
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<CxMileageInfoItem> getCxMileage(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // CxMileage申し込み CxMileageRequest
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<ResultCodeItem> sendCxMileageRequest(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("goods_id") int goodsId,
            @Field("num") String num,
            @Field("send_method_id") int sendMethodId
    );


    // Settingsタブ
    // オプションメニュー
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<MenuItem> getMenuList(@Field(ApiUtil.DATA_TAG) String tag);

    // バージョン確認
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<VersionCheckItem> getVersionCheck(@Field(ApiUtil.DATA_TAG) String tag);


    // ウイジェット用
    // ウイジェットデータ取得
    @FormUrlEncoded
    @POST(ApiUtil.PATH_WIDGET_DATA)
    Call<MarketItem> getWidgetData(@FieldMap HashMap<String, String> hashMap);


    // ログ収集用
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<ResultCodeItem> sendLog(
            @Field(ApiUtil.DATA_TAG) String tag,
            @Field("screen_name") String screen_name
    );

    //照会メニュー用
    @FormUrlEncoded
    @POST(ApiUtil.PATH_XML_DATA)
    Call<InquiryMenuResultItem> getInquiryMenuResult(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    //照会メニュー注文用URL
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<ResultCodeItem> getInquiryMenuOrderUrl(
            @Field(ApiUtil.DATA_TAG) String tag
    );

    // 投資家カレンダー
    @FormUrlEncoded
    @POST(ApiUtil.PATH_DB_DATA)
    Call<HolidayItem> getHolidayList(
            @Field(ApiUtil.DATA_TAG) String tag
    );
}
