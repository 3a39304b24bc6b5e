/*
 * Builds and shows the rating dialog from the dialog_rate layout: the texts and the title colour
 * come from the arguments, and each control gets its own click listener holding the dialog and
 * what that control needs. The five stars share one StarRatingClickListener, given the star array,
 * the submit button with its text, and the feedback layout.
 */
package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * Rate prompt: five stars, a submit button that is enabled by the first star tap, "maybe later"
 * and close. Ratings below requiredRating show the thanks message instead of the store.
 */
public class RateDialog {

    /** The stars last tapped, 1 to 5; 0 while none is. */
    public static int selectedRating;

    public static void show(Activity activity, String title, String message, String submit, String later,
            String thanks, int color, int requiredRating) {
        // Reset on every show, so a rating from an earlier dialog never carries into this one.
        selectedRating = 0;
        Dialog dialog = new Dialog(activity);
        // Must come before setContentView; the dialog then has no title bar and the layout's own
        // title view is used.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);

        TextView titleText = dialog.findViewById(R.id.rate_title);
        titleText.setText(title);
        titleText.setTextColor(color);
        ((TextView) dialog.findViewById(R.id.rate_message)).setText(message);

        AppCompatButton submitButton = dialog.findViewById(R.id.rate_submit);
        submitButton.setText(submit);
        // Disabled until a star is tapped, so submit cannot be pressed before any rating is
        // chosen.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new RateNowClickListener(activity, requiredRating, thanks, dialog));

        LinearLayout feedback = dialog.findViewById(R.id.rate_feedback);
        ImageButton[] stars = {dialog.findViewById(R.id.rate_star1), dialog.findViewById(R.id.rate_star2),
                dialog.findViewById(R.id.rate_star3), dialog.findViewById(R.id.rate_star4),
                dialog.findViewById(R.id.rate_star5)};
        StarRatingClickListener starListener = new StarRatingClickListener(stars, submitButton, submit, feedback);
        for (ImageButton star : stars) {
            star.setOnClickListener(starListener);
        }

        TextView laterButton = dialog.findViewById(R.id.rate_later);
        laterButton.setText(later);
        laterButton.setOnClickListener(new RemindLaterClickListener(activity, dialog));
        dialog.findViewById(R.id.rate_close).setOnClickListener(new DismissClickListener(dialog));
        dialog.show();
    }
}
