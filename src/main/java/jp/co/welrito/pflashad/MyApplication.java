/*
 * Attaches an AppLifecycle observer, given the app's private "pref" preferences, to the
 * process-wide lifecycle when the application process starts.
 */
package jp.co.welrito.pflashad;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.ProcessLifecycleOwner;

import jp.co.welrito.pflashad.utils.AppLifecycle;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        ProcessLifecycleOwner.get().getLifecycle().addObserver( new AppLifecycle(preferences));
    }
}
