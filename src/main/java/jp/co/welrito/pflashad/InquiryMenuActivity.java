/*
 * Combines a navigation list, a result summary and a notice board on one inquiry menu screen.
 * onCreate builds the five-item menu, whose positions must match the MENU_POS constants, and
 * starts InquiryMenuOrderUrlService when no order URL is stored. start logs the visit and fires
 * two independent requests: one fills the result list and the other fills the info text. The order
 * item opens the stored URL in an external viewer, while the other items launch activities with
 * SINGLE_TOP.
 */
package jp.co.welrito.pflashad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrito.pflashad.services.InquiryMenuOrderUrlService;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.InfoItem;
import jp.co.welrito.pflashad.utils.items.InquiryMenuResultItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InquiryMenuActivity extends AuthAppActivity {

    /**
     * These are positions in the menu list and must stay in the same order as the adapter.add
     * calls in onCreate.
     */
    private static final int MENU_POS_ASSET = 0;
    private static final int MENU_POS_RESULT = 1;
    private static final int MENU_POS_POSITION = 2;
    private static final int MENU_POS_ORDER = 3;
    private static final int MENU_POS_MILEAGE = 4;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_menu);
        ((TextView) findViewById(R.id.title)).setText(R.string.activity_title_inquiry);

        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // When nothing is stored under this key, the service is started. The order item later
        // reads the same key and starts the service again if it is still empty.
        String url = pref.getString("inquiry_menu_order_url", "");
        if (StringUtils.isEmpty(url)) {
            Intent intent = new Intent(getApplicationContext(), InquiryMenuOrderUrlService.class);
            startService(intent);
        }

        ListView listView = findViewById(R.id.menu_list);
        // Labels are added in MENU_POS order: ASSET 0, RESULT 1, POSITION 2, ORDER 3, MILEAGE 4.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.inquiry_menu_list);
        adapter.add("１　" + getString(R.string.activity_title_asset));
        adapter.add("２　" + getString(R.string.activity_title_result));
        adapter.add("３　" + getString(R.string.activity_title_position));
        adapter.add("４　" + getString(R.string.inquire_menu_order));
        adapter.add("５　" + getString(R.string.activity_title_cx_mileage));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mListViewListener);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the inherited code already sees the flag when it runs.
        mInquiryFlag = true;
        super.onResume();
    }

    @Override
    protected void start() {
        super.start();
        sendLog(getString(R.string.activity_title_inquiry));

        // Both calls are asynchronous and independent. Each fills only its own view when its
        // response arrives.
        setResult();
        setInfo();
    }

    AdapterView.OnItemClickListener mListViewListener = ((parent, view, position, id) -> {
        Intent intent;
        // Activity items break out to the shared SINGLE_TOP launch below. The order item and
        // unknown positions return early.
        switch (position) {
            case MENU_POS_RESULT: intent = new Intent(getApplicationContext(), OrderResultActivity.class); break;
            case MENU_POS_POSITION: intent = new Intent(getApplicationContext(), PositionActivity.class); break;
            case MENU_POS_ASSET: intent = new Intent(getApplicationContext(), AssetActivity.class); break;
            case MENU_POS_MILEAGE: intent = new Intent(getApplicationContext(), CxMileageActivity.class); break;
            case MENU_POS_ORDER:
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                String url = pref.getString("inquiry_menu_order_url", "");
                // With no URL yet, the user gets an info dialog and the service is started again,
                // so a later tap can succeed.
                if (StringUtils.isEmpty(url)) {
                    showDialog("info", getString(R.string.error_api_server), true);
                    intent = new Intent(getApplicationContext(), InquiryMenuOrderUrlService.class);
                    startService(intent);
                    return;
                } else {
                    Uri uri = Uri.parse(url);
                    // Hands the URL to whichever app handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                }
            default: return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    });

    private void setResult() {
        final ListView resultList = findViewById(R.id.result_list);
        // Created before the call and captured by the callback, which adds at most one line per
        // result section.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.inquiry_menu_result_list);
        ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).getInquiryMenuResult("GetInquiryMenuResult").enqueue(new Callback<InquiryMenuResultItem>() {
            @Override
            public void onResponse(Call<InquiryMenuResultItem> call, Response<InquiryMenuResultItem> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    setInquireMenuResultFailure(adapter);
                    resultList.setAdapter(adapter);
                    return;
                }

                setInquireMenuResultText(adapter, response.body().getOrderResult(), R.string.inquire_result_order_result);
                setInquireMenuResultText(adapter, response.body().getTotalRequest(), R.string.inquire_result_total_request);
                setInquireMenuResultText(adapter, response.body().getAdditional(), R.string.inquire_result_additional);

                // The count is zero only when all three sections return OK but none asks to show
                // its message. In that case the list and its divider are hidden.
                if (adapter.getCount() == 0) {
                    resultList.setVisibility(View.GONE);
                    findViewById(R.id.line_result_list).setVisibility(View.GONE);
                } else {
                    resultList.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<InquiryMenuResultItem> call, Throwable t) {
                setInquireMenuResultFailure(adapter);
                resultList.setAdapter(adapter);
            }
        });
    }

    private void setInquireMenuResultFailure(ArrayAdapter<String> adapter) {
        // A blank Data marked API_RESULT_ERROR sends each section to the error branch. A failure
        // therefore shows three identical server-error lines, one per section.
        InquiryMenuResultItem.Data errorData = new InquiryMenuResultItem.Data();
        errorData.setResult_code(ApiUtil.API_RESULT_ERROR);
        setInquireMenuResultText(adapter, errorData, R.string.inquire_result_order_result);
        setInquireMenuResultText(adapter, errorData, R.string.inquire_result_total_request);
        setInquireMenuResultText(adapter, errorData, R.string.inquire_result_additional);
    }

    private void setInquireMenuResultText(ArrayAdapter<String> adapter, InquiryMenuResultItem.Data item, int textId) {
        // The server only decides whether a section is shown; the text always comes from string
        // resources. For example, OK with status SHOW_MESSAGE adds the textId string, OK with any
        // other status adds nothing, and any non-OK code adds the server-error string.
        switch (item.getResult_code()) {
            case ApiUtil.API_RESULT_OK:
                if (item.getStatus() == ApiUtil.INQUIRY_MENU_RESULT_STATUS_SHOW_MESSAGE) {
                    adapter.add(getString(textId));
                }
                break;
            default:
                adapter.add(getString(R.string.error_api_server));
                break;
        }
    }

    private void setInfo() {
        final TextView infoView = findViewById(R.id.info);
        ApiClient.getClient(getApplicationContext()).create(ApiInterface.class).getInfo("GetOshirase")
                .enqueue(new Callback<InfoItem>() {
                    @Override
                    public void onResponse(Call<InfoItem> call, Response<InfoItem> response) {
                        String lineBreak = getString(R.string.html_br);

                        // A missing body and an API_RESULT_ERROR code are treated like a transport
                        // failure.
                        if (!response.isSuccessful() || response.body() == null || response.body().getResultCode() == ApiUtil.API_RESULT_ERROR) {
                            infoView.setText(getErrorText());
                            return;
                        }
                        ArrayList<InfoItem.Data> data = response.body().getData();
                        // An empty list shows the no-notices message instead of empty HTML.
                        if (data.size() == 0) {
                            infoView.setText(getString(R.string.inquire_menu_info_message_nothing));
                            return;
                        }
                        StringBuilder sbInfo = new StringBuilder();
                        for (int i = 0; i < data.size(); i++) {
                            // Each notice fills info_format with its title, getNitiji, a break,
                            // its detail and two more breaks. Two notices give two such blocks
                            // back to back.
                            sbInfo.append(String.format(getString(R.string.info_format), data.get(i).getTitle(), data.get(i).getNitiji(), lineBreak, data.get(i).getDetail(), lineBreak, lineBreak));
                        }
                        // Parsed as HTML so the break strings render as line breaks.
                        // LinkMovementMethod makes links in the text tappable.
                        Spanned html = Html.fromHtml(sbInfo.toString());
                        MovementMethod movementMethod = LinkMovementMethod.getInstance();
                        infoView.setText(html);
                        infoView.setMovementMethod(movementMethod);
                    }

                    @Override
                    public void onFailure(Call<InfoItem> call, Throwable t) {
                        infoView.setText(getErrorText());
                    }

                    private String getErrorText() {
                        // Uses System.lineSeparator because this plain text goes to setText
                        // without HTML parsing.
                        return getString(R.string.inquire_menu_title_info) + System.lineSeparator() + getString(R.string.error_api_server);
                    }
                });
    }
}
