/*
 * Click handler that dismisses the dialog passed to its constructor and does nothing else.
 */
package app.rate;

import android.app.Dialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissClickListener(Dialog paramDialog) {
        this.dialog = paramDialog;
    }

    @Override
    public void onClick(View paramView) {
        this.dialog.dismiss();
    }

}
