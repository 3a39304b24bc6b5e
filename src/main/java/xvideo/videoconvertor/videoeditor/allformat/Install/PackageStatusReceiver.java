/*
 * Handles the store's install-referrer broadcast. It checks the intent, records the time of
 * receipt, keeps the referrer string in default shared preferences and notifies in-process
 * listeners with a local broadcast. Any failed check ends in a single error log line instead.
 */
package xvideo.videoconvertor.videoeditor.allformat.Install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.util.Date;

import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;

public class PackageStatusReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String error = null;
        if (intent == null) {
            error = "Intent is null";
        } else if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            error = "Wrong action! Expected: com.android.vending.INSTALL_REFERRER but was: " + intent.getAction();
        } else {
            Bundle extras = intent.getExtras();
            if (intent.getExtras() == null) {
                error = "No data in intent";
            } else {
                // The receipt time is saved on every valid broadcast, even when the stored
                // referrer is left unchanged.
                GlobalClass.saveReferrerDate(context.getApplicationContext(), new Date().getTime());
                Context mContext = context.getApplicationContext();
                // The cast assumes the referrer extra is a String.
                String referrer = (String) extras.get("referrer");
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                // only the first referrer received is kept
                if (!pref.contains("REFERRER_DATA")) {
                    pref.edit().putString("REFERRER_DATA", referrer).apply();
                }
                // Because it goes through LocalBroadcastManager, only receivers registered in this
                // process for ACTION_UPDATE_DATA get it. The return skips the error log below.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_UPDATE_DATA"));
                return;
            }
        }
        // This is reached only when one of the three checks above has set error.
        Log.e("ReferrerReceiver", error);
    }
}
