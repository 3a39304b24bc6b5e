package app.rate;

import android.app.Activity;

/**
 * Stand-in for the interstitial-ad hooks: no ad SDK is part of this build, so showing an ad is a
 * no-op and the flow goes on as it would after the ad closes.
 */
public class AppBootstrap {
    /** Called before a home card opens its screen. */
    public static void start(Activity activity) {
    }

    /** Called when an export has finished and the player has been opened. */
    public static void onTaskFinished() {
    }
}
