package joiner.adapter;

import android.content.Intent;
import android.view.View;

/**
 * Opens a screen from the context of the view that started it.
 */
public class ActivityLauncher {
    public static void launch(View view, Intent intent) {
        view.getContext().startActivity(intent);
    }
}
