/*
 * Handles the remind-later button: it stores -1 as SP_KEY_LAST_ASK_TIME in the SP_RATE_LIBRARY
 * preferences and dismisses the dialog. Unlike the rate-now handler, it leaves SP_KEY_RATE_APP
 * untouched.
 */
package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class RemindLaterClickListener implements View.OnClickListener {

    public final Activity activity;

    public final Dialog dialog;

    public RemindLaterClickListener(Activity paramActivity, Dialog paramDialog) {
        this.activity = paramActivity;
        this.dialog = paramDialog;
    }

    @Override
    public void onClick(View paramView) {

        SharedPreferences.Editor localEditor = this.activity.getSharedPreferences("SP_RATE_LIBRARY", Context.MODE_PRIVATE)
                .edit();
        localEditor.putLong("SP_KEY_LAST_ASK_TIME", -1L);
        localEditor.apply();

        this.dialog.dismiss();

    }

}
