/*
 * Turns screen-on and screen-off broadcasts into an app-widget update broadcast with a boolean
 * "screenOn" or "screenOff" extra set to true.
 */
package jp.co.welrito.pflashad.services;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Any other action matches neither case and sends nothing.
        switch(intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                i.putExtra("screenOn", true);
                context.sendBroadcast(i);
                break;

            case Intent.ACTION_SCREEN_OFF:
                i.putExtra("screenOff", true);
                context.sendBroadcast(i);
                break;
        }
    }
}
