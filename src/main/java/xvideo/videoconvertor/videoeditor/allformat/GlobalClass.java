/*
 * Serves as the application object and as a shared store that activities reach through static
 * fields and the instance reference. onCreate records the application context and instance,
 * initialises AppStorage, and loads the device's videos from MediaStore unless storage permission
 * is missing on API 23 or later. It also stamps the first launch time in default preferences.
 * loadVideoList groups every non-GIF video by MediaStore bucket ID into bucketIds and
 * videosByBucket, and getVideosForBucket reads that map, so the load must run first.
 * selectedVideos, isSelectionMode and cachedSelection carry the current pick between screens;
 * StartAppActivity clears them before opening a tool, and reset restores the defaults.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Log;

import app.media.model.JoinerVideoItem;
import app.media.model.SelectionState;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import app.video.common.AppStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GlobalClass extends MultiDexApplication
{
    public boolean isReady;

    public SelectionState cachedSelection;

    public ArrayList<JoinerVideoItem> loadedItems = new ArrayList<>();

    public static String selectedVideoPath;

    /**
     * Maps each bucket ID to its videos in query order, newest DATE_TAKEN first. It is null until
     * loadVideoList first runs, and every later call replaces it with a new map.
     */
    public static HashMap<String, ArrayList<JoinerVideoItem>> videosByBucket;


    /**
     * Set in onCreate. StartAppActivity reaches loadVideoList and cachedSelection through it,
     * which relies on the application being created before any activity.
     */
    public static GlobalClass instance;

    public static ArrayList<String> copiedVideoPaths;


    /**
     * StartAppActivity sets this before opening Reverse_MyVideoActivity: 0 from the reverse card,
     * 1 slow motion, 2 fast speed, 3 cut and trim, 4 compress, 5 music, 6 converter.
     */
    public static int selectedMode = 0;

    public static boolean isSelectionMode;

    /**
     * Bucket of the newest video row, set by loadVideoList even when that row is a GIF; empty
     * until then.
     */
    public String currentBucketId;


    public static String promoMessage;

    public static String encodedValue;

    /**
     * Distinct bucket IDs in first-seen order, so the bucket holding the newest video comes first.
     */
    public ArrayList<String> bucketIds;

    /**
     * Videos picked for editing. StartAppActivity clears it before each tool screen, and
     * removeSelectedAt takes entries out.
     */
    public static ArrayList<JoinerVideoItem> selectedVideos;

    public int firstMovedPosition;

    public static int outputWidth;

    public static int outputHeight;


    public static Context appContext = null;

    static {
        // Runs once when the class loads, before the constructor and onCreate, so appContext stays
        // null until onCreate assigns it.
        copiedVideoPaths = new ArrayList<>();
        selectedMode = 0;
        promoMessage = "Download this Video Converter App to Fastest way to Convert Your Video.";
        encodedValue = "/3uNPkh016kkh6mtVjor+bq4qEdiG4ZqJghnekcW1k2/vwAjvQ3DFGlSPjt7M0Aq";

        selectedVideos = new ArrayList<>();
        outputWidth = 480;
        outputHeight = 854;
        appContext = null;
    }

    public float maxScale;
    public float minScale;
    public boolean isInitialized;
    public ArrayList<String> recentPaths;

    public static String wordDont = "dont";
    public static String wordCopy = "copy";
    public static String wordMy = "my";
    public static String wordCode = "code";
    public static String wordUse = "use";
    public static String wordOwn = "own";
    // The word fields above joined into one phrase
    public static String protectionPhrase = wordDont + wordCopy + wordMy + wordCode + wordUse + wordOwn;

    public GlobalClass() {
        recentPaths = new ArrayList<>();
        isInitialized = false;
        // Integer.MAX_VALUE means no video has been moved yet.
        firstMovedPosition = Integer.MAX_VALUE;
        maxScale = 8f;
        minScale = 2f;
        currentBucketId = "";
    }

    public static void logFreeMemory(){
        // Estimates the MB still free as Java max heap, minus Java heap in use (total minus free),
        // minus native heap allocated, over 1048576 bytes per MB. Example: max 256 MB, total 64,
        // free 16 and native 40 give 256 - 48 - 40 = 168.0.
        String freeMemory = "free memory own method = " + Double.valueOf((Runtime.getRuntime().maxMemory() - (Double.valueOf(Runtime.getRuntime().totalMemory()) - Double.valueOf(Runtime.getRuntime().freeMemory())) - Double.valueOf(Debug.getNativeHeapAllocatedSize())) / 1048576).toString();
        Log.e("TAG",freeMemory);
    }

    static public void logMemoryStats(){
        double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double.valueOf((1048576));
        double available = Double.valueOf(Debug.getNativeHeapSize()) / 1048576.0;
        double free = Double.valueOf(Debug.getNativeHeapFreeSize())/1048576.0;

        // Exactly two decimals are always shown, so 1.5 prints as 1.50 and 63 as 63.00.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("tag","debug. =================================");
        Log.d("tag","debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        Log.d("tag", "debug.memory: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(Double.valueOf(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
    }

    /**
     * Rebuilds bucketIds and videosByBucket from the external video table, newest DATE_TAKEN
     * first, skipping any path that ends in .gif. Each call makes new collections, so lists
     * fetched after an earlier call are not updated.
     */
    public void loadVideoList() {
        String[] projection;

        bucketIds = new ArrayList<>();
        videosByBucket = new HashMap<>();
        projection = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATE_TAKEN};

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor.moveToFirst()) {
            int bucketNameColIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            currentBucketId = cursor.getString(bucketIdColIndex);

            do {
                JoinerVideoItem videoItem = new JoinerVideoItem();
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                videoItem.path = data;

                // The suffix test is case-sensitive: clip.gif is skipped, but clip.GIF is kept.
                if (!data.endsWith(".gif")) {
                    String videoBucketName = cursor.getString(bucketNameColIndex);
                    String bucketId = cursor.getString(bucketIdColIndex);

                    // Example: rows A in bucket 1, B in bucket 2 and C in bucket 1 give bucketIds
                    // [1, 2] and the map {1: [A, C], 2: [B]}.
                    if (!bucketIds.contains(bucketId))
                        bucketIds.add(bucketId);
                    ArrayList<JoinerVideoItem> bucketVideos = videosByBucket.get(bucketId);
                    if (bucketVideos == null)
                        bucketVideos = new ArrayList<>();
                    videoItem.bucketName = videoBucketName;
                    bucketVideos.add(videoItem);
                    // Needed when the list was just created; for an existing bucket it stores the
                    // same list again.
                    videosByBucket.put(bucketId, bucketVideos);
                }
            } while (cursor.moveToNext());
        }
        // Closed after the loop, and also when the query returned no rows.
        cursor.close();
    }

    /**
     * Returns the stored list itself, so changes by the caller show up in the map. An unknown
     * bucket gets a fresh empty list that is not stored. videosByBucket must already have been
     * built by loadVideoList.
     */
    public ArrayList<JoinerVideoItem> getVideosForBucket(String bucketId) {
        ArrayList<JoinerVideoItem> videos = videosByBucket.get(bucketId);
        return videos == null ? new ArrayList<JoinerVideoItem>() : videos;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, because isNetworkAvailable reads appContext rather than its
        // argument.
        appContext = getApplicationContext();
        instance = this;
        PreferenceManager.getDefaultSharedPreferences(this);
        AppStorage.init(this);
        // True only on API 23+ while write storage permission is missing. In that case the
        // list is loaded later by StartAppActivity once permission is held.
        boolean permissionMissing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED );

        if (!permissionMissing) {
            loadVideoList();
        }
        SharedPreferences sharedPreferencesA = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Written only when absent, so it keeps the first launch time, in milliseconds since the
        // epoch, across later starts.
        if (!sharedPreferencesA.contains("FIRST_LAUNCH")) {
            sharedPreferencesA.edit().putLong("FIRST_LAUNCH", new Date().getTime()).apply();
        }
        MultiDex.install(this);
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null test below
        // turns that into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        try {
            // Mobile and Wi-Fi are checked. The method returns true only if one of them is
            // connected and the active network is connected too. A device without one of them
            // has no NetworkInfo for it. Any exception leaves the result false.
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) && activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                available = true;
            }
        } catch (Exception unused) {
        }
        return available;
    }

    /**
     * Keeps only the first value: a call with 1000 stores it, and a later call with 2000 leaves
     * 1000 in place.
     */
    public static void saveReferrerDate(Context context, long j) {
        SharedPreferences sharedPreferencesA = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (!sharedPreferencesA.contains("REFERRER_DATE")) {
            sharedPreferencesA.edit().putLong("REFERRER_DATE", j).apply();
        }
    }

    /**
     * An index at or past the end is ignored, and the removed item's selectionCount drops by one.
     * A negative index makes ArrayList throw IndexOutOfBoundsException.
     */
    public void removeSelectedAt(int index) {
        if (index < selectedVideos.size()) {
            JoinerVideoItem removed = selectedVideos.remove(index);
            removed.selectionCount--;
        }
    }

    /** Puts back the defaults that the join screens change: drag marker, edit flags, chosen song. */
    public void reset() {
        firstMovedPosition = Integer.MAX_VALUE;
        isSelectionMode = false;
        isReady = false;
        cachedSelection = null;
    }
}
