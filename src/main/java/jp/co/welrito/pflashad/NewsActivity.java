/*
 * Shows a news headline list fetched from the server whenever start() runs, and opens a detail
 * screen for a tapped row. getNewsList shows a progress indicator, enqueues the GetNews call, and
 * on success binds a NewsListAdapter and the click listener to the list. An unsuccessful response,
 * a missing body, a non-OK result code or a network failure shows an error dialog instead, and
 * every path dismisses the progress. A tap passes the row's NewsListItem.Data to
 * NewsDetailActivity as a parcelable.
 */
package jp.co.welrito.pflashad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.welrito.pflashad.adapters.NewsListAdapter;
import jp.co.welrito.pflashad.utils.api.ApiClient;
import jp.co.welrito.pflashad.utils.api.ApiInterface;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.NewsListItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsActivity extends AuthAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        ((TextView)findViewById(R.id.title)).setText(R.string.activity_title_news);
        findViewById( R.id.reload_btn).setVisibility( View.VISIBLE );
    }

    @Override
    protected void start() {
        // The base class's start() work runs first, then the list is loaded.
        super.start();
        getNewsList();
    }

    private void getNewsList() {

        showProgress();
        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        // Requests the "GetNews" action with an empty second argument.
        Call<NewsListItem> call = apiInterface.getNewsList("GetNews", "");
        call.enqueue( new Callback<NewsListItem>() {
            @Override
            public void onResponse(Call<NewsListItem> call, Response<NewsListItem> response) {
                // On any of these failures the list keeps whatever adapter it already had.
                if( ! response.isSuccessful() ||  response.body() == null ||  response.body().getResultCode() != ApiUtil.API_RESULT_OK ) {
                    showDialog( "error", getString(R.string.error_api_server), false );
                    dismissProgress();
                    return;
                }
                NewsListAdapter adapter = new NewsListAdapter(getApplicationContext(), response.body().getData() );
                ListView list = findViewById( android.R.id.list );
                list.setAdapter( adapter );
                list.setOnItemClickListener( mListViewListener );
                dismissProgress();
                // Logged only after a successful load.
                sendLog( getString(R.string.log_title_news_list));
            }

            @Override
            public void onFailure(Call<NewsListItem> call, Throwable t) {
                showDialog( "error", getString(R.string.error_api_network), false );
                dismissProgress();
            }
        });

    }

    // ニュースリスト処理
    AdapterView.OnItemClickListener mListViewListener= (parent,  view,  position,  id) -> {
        // The adapter is read from the list at tap time, so it is the one set by the last
        // successful load.
        NewsListAdapter adapter = ((NewsListAdapter)((ListView) findViewById( android.R.id.list)).getAdapter());
        NewsListItem.Data item = adapter.getItem( position );

        Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(NewsDetailActivity.ARGS_NEWS_ITEM,  item );
        intent.putExtra(BUNDLE_ARGS_NAME, extras);
        startActivity(intent);
    };
}
