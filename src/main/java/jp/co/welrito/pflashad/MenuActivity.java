/*
 * Fills up to twelve menu buttons from a JSON menu list cached in the "pref" shared preferences,
 * always adding a Setting entry at the end, and handles taps by entry type. setData reads the
 * cache, or uses an empty list and starts MenuListIntentService when the cache is empty, trims the
 * list so Setting still fits, and stores each MenuData as its button's tag. OnClickMenu reads that
 * tag back and calls callTel, callApp or callUrl depending on the type. The URL and settings paths
 * close this screen after starting the next one.
 */
package jp.co.welrito.pflashad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashad.services.MenuListIntentService;
import jp.co.welrito.pflashad.utils.api.ApiUtil;
import jp.co.welrito.pflashad.utils.items.MenuItem;
import jp.co.welrito.pflashad.utils.items.MenuItem.MenuData;

import org.apache.commons.lang3.StringUtils;

public class MenuActivity extends BaseActivity{

    /**
     * Twelve slots, and Setting takes one, so cached entries past the eleventh are not shown.
     */
    int[] mMenuBtnList =  {
        R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_4, R.id.menu_5, R.id.menu_6,
        R.id.menu_7, R.id.menu_8, R.id.menu_9, R.id.menu_10, R.id.menu_11, R.id.menu_12,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // メニューボタン非表示
        findViewById( R.id.menu_btn ).setVisibility( View.INVISIBLE );
        setData();
    }

    private void setData() {

        // Preferencesからデータ取得
        SharedPreferences sp = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String data = sp.getString("menu_list", "");
        ArrayList<MenuData> menuList;

        // Preferences にデータがなければ再取得呼び出し
        if( StringUtils.isEmpty( data )) {
            // With no cached data the menu shows only the Setting entry.
            menuList = new ArrayList<>() ;
            showToast( getString(R.string.error_api_network) );
            Intent intent = new Intent(getApplicationContext(), MenuListIntentService.class);
            getApplicationContext().startService( intent );
        } else {
            // マスタリストを再作成
            Type type = new TypeToken<ArrayList<MenuData>>(){}.getType();
            menuList = new GsonBuilder().create().fromJson( data, type);
        }

        // Setting 追加
        MenuItem mi = new MenuItem();
        // MenuData is an inner class, so it has to be created through a MenuItem instance.
        MenuData md = mi.new MenuData();
        md.setDispName( getString(R.string.menu_label_setting) );
        md.setSeqId(0);
        md.setType("app");
        // With 15 entries, subList(11, 15) is cleared, leaving 11, and Setting makes 12, one per
        // slot; with 11 entries nothing is removed. Without this, the loop below would index past
        // the end of mMenuBtnList.
        if (menuList.size() >= mMenuBtnList.length) {
            menuList.subList(mMenuBtnList.length - 1, menuList.size()).clear();
        }
        menuList.add(md);

        // レイアウトへメニューをセット
        for( int i =0;i<menuList.size();i++ ) {
            // Buttons beyond menuList.size() are not touched and keep their layout visibility.
            TextView btn = findViewById( mMenuBtnList[i] );
            // HTMLとして表示
            btn.setText(Html.fromHtml(menuList.get(i).getDispName()));
            btn.setVisibility( View.VISIBLE );
            btn.setTag(R.string.tag_select_item, menuList.get(i) ); // MenuItemデータを保存
        }

        // Logs the cached menu title, or the resource title when the cache has none.
        sendLog( sp.getString("menu_title", getString(R.string.activity_title_menu) ) );
    }

    public void OnClickMenu(View v) {
        switch( v.getId() ) {
            case R.id.menu_1:
            case R.id.menu_2:
            case R.id.menu_3:
            case R.id.menu_4:
            case R.id.menu_5:
            case R.id.menu_6:
            case R.id.menu_7:
            case R.id.menu_8:
            case R.id.menu_9:
            case R.id.menu_10:
            case R.id.menu_11:
            case R.id.menu_12:
                MenuData md = (MenuData)v.getTag(R.string.tag_select_item);
                // Types other than "telno", "app" and "url" do nothing.
                switch (md.getType()) {
                    case "telno": callTel(md); break;
                    case "app": callApp(); break;
                    case "url": callUrl(md); break;
                }
                break;
        }
    }

    // 外部、内部ブラウザ起動
    private void callUrl(MenuData md) {
        // An empty or null URL does nothing, and the menu stays open.
        if(StringUtils.isEmpty(md.getUrl())) return;

        // Any value other than MENU_TYPE_BROWSER_EXTERNAL opens the URL in the in-app
        // WebViewActivity.
        if (md.getUseOutside() == ApiUtil.MENU_TYPE_BROWSER_EXTERNAL) {  // 外部ブラウザ
            sendLog(getString(R.string.log_title_external_browser) + " - " + md.getUrl() );
            Uri uri = Uri.parse(md.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {                        // 内部ブラウザ
            sendLog(getString(R.string.log_title_internal_browser) + " - " + md.getUrl());
            Bundle extras = new Bundle();
            extras.putString(ARGS_URL, md.getUrl());
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(BUNDLE_ARGS_NAME, extras);
            startActivity(intent);
        }
        // Both branches close the menu after starting the browser.
        finish();
    }

    // 電話アプリを立ち上げ
    private void callTel(MenuData md) {
        // The "<br />" markup is removed from the display name so the log entry is plain text.
        sendLog( md.getDispName().replace( "<br />", "" )  + " - " + md.getTelno() );
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + md.getTelno() ));
        startActivity(intent);
    }

    // 設定画面を起動
    private void callApp() {
        // All buttons are disabled so that a second tap cannot act before finish() closes the
        // screen.
        for( int id: mMenuBtnList ) {  findViewById(id).setEnabled(false); }
        Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

}
