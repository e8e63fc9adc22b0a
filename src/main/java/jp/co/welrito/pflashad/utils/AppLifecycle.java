/*
 * Lifecycle observer that writes false to "auth_result" in the given preferences each time the
 * observed lifecycle reaches ON_START. Any earlier authentication result therefore has to be set
 * again after every start.
 */
package jp.co.welrito.pflashad.utils;

import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycle implements LifecycleObserver {

    private SharedPreferences mPref;

    public AppLifecycle(SharedPreferences pref) {
        mPref = pref;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        SharedPreferences.Editor prefsEditor = mPref.edit();
        prefsEditor.putBoolean("auth_result", false);
        prefsEditor.apply();
    }
}
