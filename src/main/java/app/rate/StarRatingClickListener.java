/*
 * Shared click handler for the rating stars. It finds the tapped star by comparing view ids, fills
 * that star and every earlier one, and empties the rest. It stores the rating in
 * RateDialog.selectedRating, enables the action button with the given text, and shows the
 * container only for ratings of 1 to 3.
 */
package app.rate;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import xvideo.videoconvertor.videoeditor.allformat.R;

public class StarRatingClickListener implements View.OnClickListener {

    public final ImageButton[] starButtons;
    public final AppCompatButton actionButton;
    public final String message;
    public final LinearLayout container;

    public StarRatingClickListener(ImageButton[] starButtons, AppCompatButton actionButton,
            String message, LinearLayout container) {
        this.starButtons = starButtons;
        this.actionButton = actionButton;
        this.message = message;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        int selectedStarIndex = -1;
        for (int i = 0; i < starButtons.length; i++) {
            if (starButtons[i].getId() == v.getId()) {
                selectedStarIndex = i;
                break;
            }
        }
        if (selectedStarIndex != -1) {
            for (int i = 0; i <= selectedStarIndex; i++) {
                starButtons[i].setImageResource(R.drawable.ic_star_active);
            }
            for (int i = selectedStarIndex + 1; i < starButtons.length; i++) {
                starButtons[i].setImageResource(R.drawable.ic_star_deactive);
            }
        }

        actionButton.setEnabled(true);
        actionButton.setText(message);
        // The rating is the index plus one. For example, the third star (index 2) gives 3, which
        // shows the container. A view matching no star keeps the index at -1, which gives 0 and
        // hides the container.
        RateDialog.selectedRating = selectedStarIndex + 1;

        if (RateDialog.selectedRating == 1 || RateDialog.selectedRating == 2 || RateDialog.selectedRating == 3) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
