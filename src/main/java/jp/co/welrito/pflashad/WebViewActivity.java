/*
 * Hosts an in-app browser that opens mUrl, a field inherited from the parent activity, and logs
 * each page it finishes. onCreate sets the layout, configures the WebView through setWebView, then
 * loads the URL. The WebViewClient shows progress when a page starts, hides it when the page
 * finishes, and writes the finished URL back to mUrl. The back key steps back through the WebView
 * history and closes the activity once there is no history left.
 */
package jp.co.welrito.pflashad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends AuthAppActivity {

    protected WebView mWebView;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
            String log_title = getString(R.string.log_title_internal_browser) + " - " + url;
            sendLog(log_title);
            // Stores the URL actually finished, which can differ from the one requested after a
            // redirect, so mUrl tracks the page on screen.
            mUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Progress is shown before the load starts; onPageStarted shows it again and
        // onPageFinished dismisses it.
        showProgress();
        mWebView = findViewById(R.id.web_view);
        setWebView();
        mWebView.loadUrl(mUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(21)
    protected void setWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true); // ローカルストレージを ON
        // setMixedContentMode exists only from API 21, which is why the method carries
        // @TargetApi(21).
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadWithOverviewMode(true); // WebView に viewport タグがない場合は画面を全画面にする
        mWebView.getSettings().setUseWideViewPort(true); // コンテンツを全画面に収める
        mWebView.getSettings().setAllowFileAccess(true); // ファイルアクセスの許可
        mWebView.setDrawingCacheEnabled(false);
        // Passing true also removes the disk cache files, so each creation of this activity loads
        // pages without cached copies.
        mWebView.clearCache(true);
        mWebView.setSaveFromParentEnabled(true);
        mWebView.setSaveEnabled(true);
        // The client must be attached for the progress, logging and mUrl updates above to run.
        mWebView.setWebViewClient(mWebViewClient);
    }

    public void goBack() {
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                goBack();
                // super.onKeyDown is not reached for the back key, so the default back handling
                // does not run here; goBack alone decides between history navigation and finish.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
