/*
 * Shows the full text of one news item, fetched by its uid, dday and keys. The item arrives as a
 * parcelable inside the BUNDLE_ARGS_NAME bundle, or from the saved state when the activity is
 * re-created, and onSaveInstanceState writes it back under the same key. getNewsDetail runs on
 * every onCreate, so a re-created screen fetches the text again. On success the headline and body
 * are shown as HTML with tappable links; on a failed response or network error a dialog appears
 * and the text is emptied.
 */
package jp.co.welrito.pflashad;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.NewsDetailItem;
import jp.co.welrito.pflashad.utils.items.NewsListItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDetailActivity extends AuthAppActivity {

    /**
     * The same key is used by NewsActivity when launching this screen and by the saved-state
     * bundle.
     */
    public static String ARGS_NEWS_ITEM="news_item";
    private NewsListItem.Data mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        Bundle bundle=null;
        // Saved state is checked first because it holds the item written in onSaveInstanceState
        // when the activity was re-created.
        if( savedInstanceState != null ) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getBundleExtra(BUNDLE_ARGS_NAME);
        }
        // When neither bundle exists, mItem stays null and getNewsDetail dereferences it, so a
        // launcher must always supply ARGS_NEWS_ITEM.
        if ( bundle != null ) {
            mItem = bundle.getParcelable(ARGS_NEWS_ITEM);
        }
        ((TextView)findViewById(R.id.title)).setText(R.string.activity_title_news);
        getNewsDetail();
    }

    private void getNewsDetail() {
        showProgress();
        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<NewsDetailItem> call = apiInterface.getNewsDetail("GetNewsDetail", mItem.getUid(), mItem.getDday(), mItem.getKeys() );
        call.enqueue( new Callback<NewsDetailItem>() {
            @Override
            public void onResponse(Call<NewsDetailItem> call, Response<NewsDetailItem> response) {
                if( ! response.isSuccessful() ||  response.body() == null ||  response.body().getResultCode() != ApiUtil.API_RESULT_OK ) {
                    showDialog( "error", getString(R.string.error_api_server), false );
                    // The body text is cleared so the screen shows no text under the error dialog.
                    TextView tv = findViewById( R.id.detail ); tv.setText( "" );
                    dismissProgress();
                    return;
                }

                TextView tv = findViewById( R.id.detail );
                // Scrolls back to the top so a reused view starts at the first line.
                tv.scrollTo(0,0);
                // LinkMovementMethod makes links in the rendered HTML tappable.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                // A headline "A" and body "B" become "A<br /><br />B", a blank line between the
                // two.
                tv.setText(Html.fromHtml( mItem.getHeadline() + "<br /><br />" + response.body().getData()));
                dismissProgress();
                String msg = getString(R.string.log_title_news_detail)
                        + " uID:" + mItem.getUid() + "-dday:" + mItem.getDday() + "-keys:" + mItem.getKeys();
                sendLog( msg );
            }
            @Override
            public void onFailure(Call<NewsDetailItem> call, Throwable t) {
                showDialog( "error", getString(R.string.error_api_network), false );
                TextView tv = findViewById( R.id.detail ); tv.setText( "" );
                dismissProgress();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The item is stored before calling super so it is part of the state that is saved.
        outState.putParcelable(ARGS_NEWS_ITEM, mItem);
        super.onSaveInstanceState(outState);
    }
}
