/*
 * Checks start-up behaviour. The splash screen waits for its animation and then a timed delay
 * before starting StartAppActivity and finishing. It receives the local ACTION_UPDATE_DATA
 * broadcast only while resumed. GlobalClass stores the first-launch time once and groups device
 * videos into buckets, newest first and without gifs. PackageStatusReceiver stores only the first
 * install referrer but broadcasts an update for every referrer it is given.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import xvideo.videoconvertor.videoeditor.allformat.Install.PackageStatusReceiver;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    @Test
    public void splashPlaysThenOpensHomeAndListensOnlyWhileResumed() {
        // setup() takes the splash through create, start and resume.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(app);
        // LocalBroadcastManager.sendBroadcast returns true only when a receiver matched, so true
        // means the resumed splash has registered for the action.
        assertTrue(local.sendBroadcast(new Intent("ACTION_UPDATE_DATA")));
        TestMedia.waitFor(() -> splash.loadingAnimation.getComposition() != null);
        // Once the animation has loaded, three seconds of fake time on the main looper fire the
        // delayed start of the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(StartAppActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.pause();
        // False after pause means the splash unregistered and no receiver for the action is left.
        assertFalse(local.sendBroadcast(new Intent("ACTION_UPDATE_DATA")));
    }

    @Test
    public void firstLaunchIsStoredOnce() {
        // The application was created by Robolectric before the test ran, so FIRST_LAUNCH is
        // already set to a positive time without any setup here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long first = prefs.getLong("FIRST_LAUNCH", -1);
        assertTrue(first > 0);
        // Overwriting with 5 and running onCreate again shows an existing value is kept, not
        // replaced by a new time.
        prefs.edit().putLong("FIRST_LAUNCH", 5).apply();
        app.onCreate();
        assertEquals(5, prefs.getLong("FIRST_LAUNCH", -1));
    }

    @Test
    public void loadVideoListGroupsBucketsNewestFirstAndSkipsGifs() {
        TestMedia.registerMediaStore();
        File root = Environment.getExternalStorageDirectory();
        // Each clip is 1 s and 64x48 without audio, in its own folder, so each folder is its own
        // bucket.
        File old = TestMedia.makeVideo(new File(root, "Old/a.mp4"), 1, 64, 48, false);
        File recent = TestMedia.makeVideo(new File(root, "Recent/b.mp4"), 1, 64, 48, false);
        File gif = new File(root, "Gifs/c.gif");
        gif.getParentFile().mkdirs();
        // ffmpeg's lavfi testsrc writes a 1-second 32x32 test pattern, and the .gif name selects
        // the GIF format.
        TestMedia.run(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=32x32",
                gif.getAbsolutePath()));
        // Times are ordered old, then recent, then gif, so a counted gif would be newest and its
        // bucket would come first.
        old.setLastModified(1000000000000L);
        recent.setLastModified(1500000000000L);
        gif.setLastModified(1600000000000L);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // onCreate is run again because the automatic run happened before the files and the
        // permission existed.
        app.onCreate();
        // Only Old and Recent count; the Gifs folder is left out.
        assertEquals(2, app.bucketIds.size());
        // Newest first: bucket 0 must be Recent, and its first video is b.mp4.
        assertEquals(recent.getAbsolutePath(), app.getVideosForBucket(app.bucketIds.get(0)).get(0).path);
        assertEquals("Old", app.getVideosForBucket(app.bucketIds.get(1)).get(0).bucketName);
    }

    @Test
    public void installReferrerIsStoredOnceAndAnnounced() {
        // A one-slot array so the anonymous receiver can change the count.
        int[] updates = {0};
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(counter, new IntentFilter("ACTION_UPDATE_DATA"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PackageStatusReceiver receiver = new PackageStatusReceiver();
        // Both intents are ignored: one has the wrong action with a referrer, the other the right
        // action without one. Neither stores a date, and the final count of 2 shows neither was
        // broadcast either.
        receiver.onReceive(app, new Intent("other.ACTION").putExtra("referrer", "x"));
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER"));
        assertFalse(prefs.contains("REFERRER_DATE"));
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "first"));
        // The second referrer does not replace "first", yet it is still broadcast.
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "second"));
        // LocalBroadcastManager delivers through a main-looper handler, so the looper is idled
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getLong("REFERRER_DATE", 0) > 0);
        assertEquals("first", prefs.getString("REFERRER_DATA", null));
        assertEquals(2, updates[0]);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(counter);
    }
}
