/*
 * Runs the app's startup path under Robolectric and prints each screen as an indented tree of
 * visible texts and named views, for reading by eye rather than asserting anything. launch
 * registers the test media, sets up the splash screen, waits until its animation composition has
 * loaded, then advances the main looper three seconds so the splash starts its next screen. The
 * home screen is built from that intent, and any dialog still showing is printed last with its
 * title, message and positive button.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a device would: the real GlobalClass, then SplashActivity
 * until its animation ends, then the home screen; prints what each screen shows. Not part of the
 * test run: `mvn -B -q test -Dtest=AppLauncher` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        TestMedia.registerMediaStore();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // The looper is only advanced once the composition is set, so the 3 s of idle time follow
        // a loaded animation.
        TestMedia.waitFor(() -> splash.loadingAnimation.getComposition() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Reusing the splash's started intent gives the home screen exactly the extras the splash
        // sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(StartAppActivity.class, next).setup().get();
        print(home);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Hidden views and their whole subtrees are skipped. A TextView with text prints that text;
     * any other view prints its class and id name only when the id lies in the app's resource
     * range above 0x7f000000, so views with framework ids stay silent while their children are
     * still walked.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        } else if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
