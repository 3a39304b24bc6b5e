/*
 * Handles the rate-now button of the rating dialog. It records in the SP_RATE_LIBRARY preferences
 * that the user should no longer be asked. It then opens this app's store page if
 * RateDialog.selectedRating reaches the required rating, and otherwise shows the given message.
 * The dialog is dismissed either way.
 */
package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.command.CommandBuilder;

public class RateNowClickListener implements View.OnClickListener {

    public final Activity activity;
    public final int requiredRating;
    public final String message;
    public final Dialog dialog;

    public RateNowClickListener(Activity paramActivity, int requiredRating,
            String message, Dialog paramDialog) {
        this.activity = paramActivity;
        this.requiredRating = requiredRating;
        this.message = message;
        this.dialog = paramDialog;
    }

    @Override
    public void onClick(View paramView) {

        // stop asking the user to rate the app
        SharedPreferences.Editor localEditor = this.activity.getSharedPreferences("SP_RATE_LIBRARY", Context.MODE_PRIVATE).edit();
        localEditor.putBoolean("SP_KEY_RATE_APP", false);
        localEditor.apply();

        // save last ask time value in shared preferences
        SharedPreferences.Editor localEditor1 = this.activity.getSharedPreferences("SP_RATE_LIBRARY", Context.MODE_PRIVATE).edit();
        // -1 is stored as the last ask time, the same value the remind-later handler writes.
        localEditor1.putLong("SP_KEY_LAST_ASK_TIME", -1L);
        localEditor1.apply();

        /*
         * if the required rating is less than 1 or greater than 5
         * use 1 instead
         */
        int rating = this.requiredRating;
        // For example, a requiredRating of 0 or 7 becomes 1, so any rating of 1 or more opens the
        // store. A requiredRating of 4 stays 4, so a 3-star choice gets the message instead.
        if (rating < 1 || rating > 5) {
            rating = 1;
        }

        /*
         * if the user's rating reaches the required rating
         * open google play, else show the toast message
         */
        if (RateDialog.selectedRating >= rating) {
            StringBuilder builder = CommandBuilder.newBuilder("market://details?id=");
            builder.append(activity.getPackageName());
            String urlString = builder.toString();
            Uri marketUri = Uri.parse(urlString);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                activity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, " unable to find google play app", Toast.LENGTH_LONG)
                        .show();
            }

        } else {
            Toast.makeText(activity, message,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();

    }

}
