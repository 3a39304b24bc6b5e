/*
 * Drives the creations home screen and the screens it opens: the album of saved outputs, sharing,
 * the rating dialog, the game zone web page, the other-apps grid fed from a local feed, and the
 * exit screen. Most tests go offline first through TestMedia. Started screens are read back with
 * nextStarted, and rate opens the rating dialog and taps a star. A feed started by serveFeed is
 * stopped after its test.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import feed.OtherAppsFeed;
import app.permission.AppConfig;
import app.video.common.AppStorage;

import java.io.File;

import xvideo.videoconvertor.videoeditor.allformat.AdNetwork.ExitAdsActivity;
import xvideo.videoconvertor.videoeditor.allformat.GameZone.GameZoneAds;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.ImageSelectionActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAlbumActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * Compared exactly, spelling included, with the toast the screens show.
     */
    private static final String NO_NET = "Please Cheack Your Internet Connection !!!";
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
    private OtherAppsFeed feed;

    /** Starts the stand-in other-apps feed on loopback, answering every page with the body. */
    private void serveFeed(String body) throws Exception {
        feed = new OtherAppsFeed(body);
        // Cleared so no config kept from an earlier test is in place when the screens start.
        AppConfig.config = null;
    }

    private static String app(String name, String pkg) {
        // Builds one feed entry as JSON with Icon, Name and Package fields; the name is reused in
        // the icon's file name.
        return "{\"Icon\":\"http://localhost:1/" + name + ".png\",\"Name\":\"" + name + "\",\"Package\":\"" + pkg + "\"}";
    }

    @After
    public void stopFeed() {
        if (feed != null) {
            feed.stop();
        }
    }

    private CreationAppActivity creations() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CreationAppActivity.class).setup().get();
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give their class name, others such as market links their data URI, so
        // one helper compares both kinds.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void myVideosListsSavedOutputsNewestFirstAndPlaysOne() throws Exception {
        TestMedia.registerMediaStore();
        File older = TestMedia.makeVideo(new File(AppStorage.outputDir, "older.mp4"), 1, 160, 120, false);
        File newer = TestMedia.makeVideo(new File(AppStorage.outputDir, "newer.mp4"), 1, 160, 120, false);
        // The timestamps fix the order regardless of which file was made first; the album must
        // list the later one, newer, first.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        TestMedia.goOffline(app);
        CreationAppActivity home = creations();
        home.findViewById(R.id.Your_Video_Creation).performClick();
        assertEquals(VideoAlbumActivity.class.getName(), nextStarted(home));
        // visible() attaches the window so the RecyclerView lays out and
        // findViewHolderForAdapterPosition returns a holder.
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class).setup().visible().get();
        RecyclerView list = album.findViewById(R.id.rvVideoAlbum);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.list_empty).getVisibility());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("newer", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        first.performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The path travels in EXTRA_TEXT, not in a data URI.
        assertEquals(newer.getAbsolutePath(), play.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoOutputsTheEmptyViewStartsANewSelection() {
        TestMedia.registerMediaStore();
        // Set beforehand so the test can see the empty view's click clear it.
        GlobalClass.isSelectionMode = true;
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        View empty = album.findViewById(R.id.list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(ImageSelectionActivity.class.getName(), nextStarted(album));
        assertFalse(GlobalClass.isSelectionMode);
    }

    @Test
    public void shareSendsThePromoAndTheStoreLink() {
        TestMedia.goOffline(app);
        CreationAppActivity home = creations();
        home.findViewById(R.id.Share_this_App).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(GlobalClass.promoMessage + "\nhttps://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Dialog rate(CreationAppActivity home, int star) {
        home.findViewById(R.id.Rate_this_App).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submit starts disabled; star is 1 to 5 and maps to rate_star1 to rate_star5 through star
        // - 1, while 0 taps nothing and leaves submit disabled.
        assertFalse(dialog.findViewById(R.id.rate_submit).isEnabled());
        if (star > 0) {
            dialog.findViewById(new int[]{R.id.rate_star1, R.id.rate_star2, R.id.rate_star3, R.id.rate_star4,
                    R.id.rate_star5}[star - 1]).performClick();
        }
        return dialog;
    }

    @Test
    public void rateFiveStarsOpensTheStoreTwoStarsThanks() {
        TestMedia.goOffline(app);
        CreationAppActivity home = creations();
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = app.getSharedPreferences("SP_RATE_LIBRARY", 0);
        Dialog dialog = rate(home, 5);
        assertTrue(dialog.findViewById(R.id.rate_submit).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.rate_feedback).getVisibility());
        dialog.findViewById(R.id.rate_submit).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(home));
        assertFalse(prefs.getBoolean("SP_KEY_RATE_APP", true));
        assertFalse(dialog.isShowing());

        // A second dialog with two stars shows the feedback field; submitting it only toasts and
        // starts nothing.
        dialog = rate(home, 2);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rate_feedback).getVisibility());
        dialog.findViewById(R.id.rate_submit).performClick();
        assertEquals("Thanks for the feedback", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rateMaybeNextTimeStoresTheAskTime() {
        TestMedia.goOffline(app);
        Dialog dialog = rate(creations(), 0);
        dialog.findViewById(R.id.rate_later).performClick();
        // The stored ask time is -1 rather than a clock reading.
        assertEquals(-1L, app.getSharedPreferences("SP_RATE_LIBRARY", 0).getLong("SP_KEY_LAST_ASK_TIME", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gameZoneOpensOnlineAndLoadsItsPage() {
        // Unlike the other tests, the first half runs without goOffline, so the game zone screen
        // opens.
        CreationAppActivity home = creations();
        home.findViewById(R.id.Gamezone_Ads).performClick();
        assertEquals(GameZoneAds.class.getName(), nextStarted(home));
        GameZoneAds game = Robolectric.buildActivity(GameZoneAds.class).setup().get();
        WebView web = game.findViewById(R.id.webview);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        assertTrue(game.loadingDialog.isShowing());
        // onPageFinished is invoked by hand because no page loads under Robolectric, and it must
        // dismiss the loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(game.loadingDialog.isShowing());

        TestMedia.goOffline(app);
        home.findViewById(R.id.Gamezone_Ads).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Please check your internet connection !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsListTheFeedWithoutThisApp() throws Exception {
        // Three entries, one carrying this app's own package, which both lists must drop, leaving
        // One and Two in feed order.
        serveFeed("{\"frame_img_list\":[" + app("One", "com.example.one") + "," + app("Self", app.getPackageName())
                + "," + app("Two", "com.example.two") + "]}");
        CreationAppActivity home = creations();
        TestMedia.waitFor(() -> home.adsAdapter != null);
        AdapterView<?> grid = home.findViewById(R.id.gridview_Category);
        checkList(home, grid);

        ExitAdsActivity exit = Robolectric.buildActivity(ExitAdsActivity.class).setup().get();
        TestMedia.waitFor(() -> exit.adapter != null);
        checkList(exit, exit.findViewById(R.id.gridview_Category));
        // Two requests in all: one for the home grid and one for the exit screen.
        assertEquals(2, feed.requests.get());
    }

    /**
     * Both the row itself and its call-to-action button open the store page of that row's package.
     */
    private static void checkList(Activity activity, AdapterView<?> list) {
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Two", ((TextView) second.findViewById(R.id.appinstall_headline)).getText().toString());
        second.performClick();
        assertEquals("market://details?id=com.example.two", nextStarted(activity));
        list.getAdapter().getView(0, null, list).findViewById(R.id.appinstall_call_to_action).performClick();
        assertEquals("market://details?id=com.example.one", nextStarted(activity));
    }

    @Test
    public void otherAppsShowTheToastOnABadFeedOrOffline() throws Exception {
        // A non-JSON body must end in the no-network toast. Offline, neither screen requests the
        // feed again, so the count stays 1 and the home screen gets no adapter.
        serveFeed("<html>not json</html>");
        Robolectric.buildActivity(ExitAdsActivity.class).setup();
        TestMedia.waitFor(() -> NO_NET.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, feed.requests.get());

        ShadowToast.reset();
        TestMedia.goOffline(app);
        CreationAppActivity home = creations();
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
        assertNull(home.adsAdapter);
        Robolectric.buildActivity(ExitAdsActivity.class).setup();
        assertEquals(1, feed.requests.get());
    }

    @Test
    public void exitScreenGoesHomeOrCloses() {
        TestMedia.goOffline(app);
        ExitAdsActivity exit = Robolectric.buildActivity(ExitAdsActivity.class).setup().get();
        // img_top_in opens the home screen and closes the exit screen; img_top_back only closes
        // it.
        exit.findViewById(R.id.img_top_in).performClick();
        assertEquals(StartAppActivity.class.getName(), nextStarted(exit));
        assertTrue(exit.isFinishing());
        exit = Robolectric.buildActivity(ExitAdsActivity.class).setup().get();
        exit.findViewById(R.id.img_top_back).performClick();
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertTrue(exit.isFinishing());
    }
}
