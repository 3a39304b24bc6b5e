/*
 * Drives the home screen, StartAppActivity, under Robolectric and checks three behaviours. Each
 * feature card starts its screen and leaves a matching number in the static
 * GlobalClass.selectedMode. A card tapped without storage permission shows a dialog whose positive
 * button requests that permission. Back starts ExitAdsActivity when a network is available, but
 * shows a dialog and starts nothing when offline. Every check builds a fresh activity with setup()
 * after arranging permissions or connectivity, so creation runs against the state the test chose.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import xvideo.videoconvertor.videoeditor.allformat.AdNetwork.ExitAdsActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoDuets.SidebySide_MergeVideo;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.ImageSelectionActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity.Reverse_MyVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application is cast to GlobalClass, so the test manifest must name
     * GlobalClass as the application class or constructing this test class throws.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    @Test
    public void cardsOpenTheirScreensWithTheirMode() {
        // Granted before the activity is built so that taps start their screens; without it, setup
        // and a tapped card show the permission dialog, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartAppActivity home = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // Each row is view id, expected target class and expected mode. The first seven share one
        // picker screen and differ only by modes 0 to 6. Rows run in order against one static
        // field, so the last three rows pass as long as those cards set 6 or leave the value
        // unchanged.
        Object[][] cards = {
                {R.id.Reverse_Video_fast, Reverse_MyVideoActivity.class, 0},
                {R.id.Slow_Motion_Video, Reverse_MyVideoActivity.class, 1},
                {R.id.Fast_Speed_Video, Reverse_MyVideoActivity.class, 2},
                {R.id.Cut_Trim_Video, Reverse_MyVideoActivity.class, 3},
                {R.id.Compress_Your_Video, Reverse_MyVideoActivity.class, 4},
                {R.id.Change_Video_Music, Reverse_MyVideoActivity.class, 5},
                {R.id.Video_Converter_Format, Reverse_MyVideoActivity.class, 6},
                {R.id.Video_Joining, ImageSelectionActivity.class, 6},
                {R.id.Video_SidebySide, SidebySide_MergeVideo.class, 6},
                {R.id.My_Video_Creation, CreationAppActivity.class, 6}};
        for (Object[] card : cards) {
            home.findViewById((Integer) card[0]).performClick();
            // getNextStartedActivity pops the oldest recorded start, so each click must start
            // exactly one activity: an extra start would be read by the next row, and none gives
            // null and a NullPointerException on getComponent.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) card[1]).getName(), next.getComponent().getClassName());
            assertEquals(card[2], GlobalClass.selectedMode);
        }
    }

    @Test
    public void withoutPermissionACardAsksForIt() {
        // No permission is granted, so setup already shows a dialog; dismissing it means the
        // isShowing check below passes only if the card shows a new one.
        StartAppActivity home = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.dismiss();
        home.findViewById(R.id.Compress_Your_Video).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(home).getLastRequestedPermission());
        // The requested array must hold at least two entries, with the write permission at index
        // 1.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[1]);
        // Robolectric records the permission request as a started activity with this action;
        // popping it and then getting null proves the tap started nothing else, such as the
        // compress screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backShowsExitAdsOnlineAndAConfirmDialogOffline() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartAppActivity home = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // With Robolectric's default connectivity the device counts as online, so back goes
        // straight to the exit-ads screen.
        home.onBackPressed();
        assertEquals(ExitAdsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A device without a mobile radio, on Wi-Fi, is online too.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected and made the active network while the mobile entry is cleared, so the
        // online check has to accept an active Wi-Fi network that has no mobile info alongside it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        // A new activity per case keeps the start queue of the earlier press from being read here.
        home = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        home.onBackPressed();
        assertEquals(ExitAdsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TestMedia.goOffline(app);
        home = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        home.onBackPressed();
        // Offline, back must show a dialog; the null also proves no exit-ads start was queued.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
