/*
 * Home screen with four cards, which open VideoAlbumActivity, share a store link, show a rating
 * dialog and open GameZoneAds, plus a grid of app entries fetched as JSON from a remote page.
 * onCreate checks storage permission and loads the shared video list only if it is already held,
 * and onRestart and onRequestPermissionsResult repeat that check. When the network is available it
 * starts LoadAdsTask, which downloads the page, stores AppConfig.config and rebuilds three
 * parallel static lists in AdsData; onPostExecute then calls bindGridAdapter, whose AdsGridAdapter
 * reads those lists by position.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import app.ads.AdsData;
import app.permission.AppConfig;
import app.permission.PermissionHelper;
import app.rate.RateDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xvideo.videoconvertor.videoeditor.allformat.AdNetwork.ScrollableGridView;
import xvideo.videoconvertor.videoeditor.allformat.GameZone.GameZoneAds;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAlbumActivity;

public class CreationAppActivity extends AppCompatActivity {

    /**
     * adsAdapter and gridView are assigned only in bindGridAdapter after a successful load, so
     * both stay null if the load fails or never starts.
     */
    public AdsGridAdapter adsAdapter;
    public CardView gameZoneCard;
    public ScrollableGridView gridView;
    /**
     * Created in onCreate; onRestart and onRequestPermissionsResult dereference it, so they depend
     * on onCreate having run first.
     */
    public PermissionHelper permissionHelper;
    public LinearLayout progressLayout;

    public CardView rateCard;
    public CardView shareCard;
    public CardView yourVideoCard;

    /**
     * The count comes from the list passed in, which bindGridAdapter sets to AdsData.appNames
     * itself, while getView reads AdsData.iconUrls and AdsData.packageNames at the same position;
     * the three lists must stay equal in length and order, as LoadAdsTask fills them together.
     */
    public class AdsGridAdapter extends BaseAdapter {
        public ArrayList<String> alCatName;

        public AdsGridAdapter(ArrayList<String> category_array) {
            this.alCatName = category_array;
        }

        @Override
        public int getCount() {
            return alCatName.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return fixed values; rows are identified by the position tags
            // set on their views instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Each call inflates a fresh row; the incoming convertView is replaced, not
                // reused.
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ads_grid_item, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.appinstall_app_icon);
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
                RelativeLayout mainContent = (RelativeLayout) convertView.findViewById(R.id.relbgads);
                ((TextView) convertView.findViewById(R.id.appinstall_headline)).setText(AdsData.appNames.get(position));
                Glide.with(CreationAppActivity.this).load(AdsData.iconUrls.get(position)).into(imageView);
                Button button = (Button) convertView.findViewById(R.id.appinstall_call_to_action);
                // The position is stored as an Integer tag so the click code can read it back from
                // the clicked view.
                button.setTag(Integer.valueOf(position));
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Integer.hashCode returns the wrapped value, so a tag of 5 gives
                            // index 5, the row's position.
                            AdsData.selectedIndex = Integer.valueOf(view.getTag().hashCode()).intValue();
                            // The index is kept in AdsData.selectedIndex so the catch block can
                            // build the browser link for the same package.
                            AdsData.marketUrl = "market://details?id=" + ((String) AdsData.packageNames.get(AdsData.selectedIndex)).toString();
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AdsData.marketUrl)));
                        } catch (Exception e) {
                            // no market app: open the store page in the browser
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + ((String) AdsData.packageNames.get(AdsData.selectedIndex)).toString())));
                        }
                    }
                });
                // The whole row repeats the button's behaviour, using its own position tag.
                convertView.setTag(Integer.valueOf(position));
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            AdsData.selectedIndex = Integer.valueOf(view.getTag().hashCode()).intValue();
                            AdsData.marketUrl = "market://details?id=" + ((String) AdsData.packageNames.get(AdsData.selectedIndex)).toString();
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AdsData.marketUrl)));
                        } catch (Exception e) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + ((String) AdsData.packageNames.get(AdsData.selectedIndex)).toString())));
                        }
                    }
                });
                return convertView;
            } catch (Exception e) {
                // On any failure the row as built so far is returned: a partly filled view, or the
                // convertView passed in if inflation itself failed.
                return convertView;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadAdsTask extends AsyncTask<String, String, String> {
        public JSONArray jSONArray = null;
        /**
         * Stays "Exception Caught" unless a JSON config is available; onPostExecute compares
         * against this exact text.
         */
        public String sMsg = "Exception Caught";

        LoadAdsTask() {
        }

        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        public String doInBackground(String... param) {
            try {
                // The base address comes from passing GlobalClass.encodedValue through
                // AdsData.decodeUrl; the page name is appended to it.
                String link = AdsData.decodeUrl(GlobalClass.encodedValue) + "start_video.html";
                StringBuilder builder = new StringBuilder();
                HttpURLConnection linkConnection = null;
                try {
                    linkConnection = (HttpURLConnection) new URL(link).openConnection();
                    BufferedInputStream inputStream = new BufferedInputStream(linkConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    // Lines are appended without their line breaks, which JSON treats only as
                    // whitespace between tokens.
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        builder.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    linkConnection.disconnect();
                }

                // After a failed read the builder holds whatever arrived, possibly nothing, and
                // that text is still stored.
                AppConfig.text = builder.toString();
                // A parse failure is ignored and AppConfig.config keeps its earlier value; only if
                // that value is null does the task report "Exception Caught".
                try {
                    AppConfig.config = new JSONObject(AppConfig.text);
                } catch (JSONException e) {
                }
                JSONObject jSONObject = AppConfig.config;
                // The three lists are replaced with new empty ones before filling, so entries
                // never pile up across loads.
                AdsData.iconUrls = new ArrayList();
                AdsData.packageNames = new ArrayList();
                AdsData.appNames = new ArrayList();
                if (jSONObject != null) {
                    this.sMsg = "Done";
                    this.jSONArray = jSONObject.getJSONArray("frame_img_list");
                    // Each kept entry adds its icon, name and package at the same index in the
                    // three lists, keeping them parallel.
                    for (int i = 0; i < this.jSONArray.length(); i++) {
                        jSONObject = this.jSONArray.getJSONObject(i);
                        // skip the entry for this app itself
                        if (!jSONObject.getString("Package").toString().equalsIgnoreCase(CreationAppActivity.this.getPackageName().toString())) {
                            AdsData.iconUrls.add(jSONObject.getString("Icon"));
                            AdsData.appNames.add(jSONObject.getString("Name"));
                            AdsData.packageNames.add(jSONObject.getString("Package"));
                        }
                    }
                }
                return this.sMsg;
            } catch (JSONException e) {
                // sMsg may already be "Done" here, so a JSON error partway through still reports
                // success, and the grid shows the entries added before it.
                return sMsg;
            }
        }

        public void onPostExecute(String str) {
            // Only this exact failure text skips the grid; any other result binds it.
            if (str.equalsIgnoreCase("Exception Caught")) {
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(CreationAppActivity.this.getApplicationContext(), "Please Cheack Your Internet Connection !!!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                CreationAppActivity.bindGridAdapter(CreationAppActivity.this);
                progressLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up the grid and attaches a new AdsGridAdapter over the AdsData.appNames list itself,
     * not a copy. throw null gives a NullPointerException for a null activity, and any later
     * exception is swallowed, leaving the grid without an adapter.
     */
    public static void bindGridAdapter(CreationAppActivity activity) {
        if (activity == null) {
            throw null;
        }
        try {
            activity.gridView = (ScrollableGridView) activity.findViewById(R.id.gridview_Category);
            activity.adsAdapter = activity.new AdsGridAdapter(AdsData.appNames);
            activity.gridView.setAdapter(activity.adsAdapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(CreationAppActivity.this, StartAppActivity.class);
        // The start screen becomes the only activity in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creationapp);

        yourVideoCard = findViewById(R.id.Your_Video_Creation);
        shareCard = findViewById(R.id.Share_this_App);
        rateCard = findViewById(R.id.Rate_this_App);
        this.gameZoneCard = (CardView) findViewById(R.id.Gamezone_Ads);

        permissionHelper = new PermissionHelper(CreationAppActivity.this);
        // Without storage permission the dialog asks for it, and the video list is loaded later by
        // onRequestPermissionsResult or onRestart.
        if (permissionHelper.needsStoragePermission()) {
            permissionHelper.showPermissionDialog();
        } else {
            GlobalClass.instance.loadVideoList();
        }

        progressLayout = (LinearLayout) CreationAppActivity.this.findViewById(R.id.linlaHeaderProgress);
        try {
            if (GlobalClass.isNetworkAvailable(getApplicationContext())) {
                // The main thread's StrictMode policy is relaxed to permit everything before the
                // task starts.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                // The task starts only when the network check passes; any exception from the check
                // or the start is swallowed.
                new LoadAdsTask().execute(new String[0]);
            } else {
                Toast.makeText(getApplicationContext(), "Please Cheack Your Internet Connection !!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }

        yourVideoCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Permission is checked again at tap time, because it may have been denied or
                    // revoked since onCreate.
                    if (CreationAppActivity.this.permissionHelper.needsStoragePermission()) {
                        CreationAppActivity.this.permissionHelper.showPermissionDialog();
                    } else {
                        CreationAppActivity.this.startActivity(new Intent(CreationAppActivity.this, VideoAlbumActivity.class));
                    }
                } catch (Exception e) {
                }
            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("text/plain");
                    // The shared text is GlobalClass.promoMessage, a newline, then a Play Store
                    // link built from this app's package name.
                    shareIntent.putExtra("android.intent.extra.TEXT", GlobalClass.promoMessage + "\nhttps://play.google.com/store/apps/details?id=" + CreationAppActivity.this.getPackageName());
                    CreationAppActivity.this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(CreationAppActivity.this.getApplicationContext(), "Error , Please try Again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rateCard.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View view) {
                try {
                    // Any exception from building or showing the rating dialog is swallowed.
                    RateDialog.show(CreationAppActivity.this, "Rate Us", "Tell others what you think about this app", "Submit", "Maybe next time", "Thanks for the feedback", CreationAppActivity.this.getResources().getColor(R.color.myred), 4);
                } catch (Exception ex) {
                }
            }
        });

        this.gameZoneCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks the active network directly: with no active network, or one neither
                // connected nor connecting, a toast is shown instead of opening GameZoneAds.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) CreationAppActivity.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    CreationAppActivity.this.startActivity(new Intent(CreationAppActivity.this, GameZoneAds.class));
                } else {
                    Toast.makeText(CreationAppActivity.this.getApplicationContext(), "Please check your internet connection !!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // Uses the first external media directory; if there is none, or the broadcast is
            // refused, the exception is swallowed and the log line is skipped.
            File mediaStorage = new File(getExternalMediaDirs()[0].getAbsolutePath());
            CreationAppActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + mediaStorage.getAbsolutePath())));
            Log.d("Your Video", "Path==" + mediaStorage.getAbsolutePath());
        } catch (Exception ex) {
        }
    }

    /**
     * Both onCreateView overrides, like onDestroy and onPause, only call the superclass.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Reloads the video list on each return to the activity once permission is held, so a
        // permission granted while the activity was stopped takes effect.
        if (!permissionHelper.needsStoragePermission()) {
            GlobalClass.instance.loadVideoList();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and results are ignored; permission is checked directly, so any reply
        // triggers a load only when storage access is now held.
        if (!permissionHelper.needsStoragePermission()) {
            GlobalClass.instance.loadVideoList();
        }
    }

    public void onResume() {
        // Memory figures are logged before the superclass resume runs.
        GlobalClass.logMemoryStats();
        GlobalClass.logFreeMemory();
        super.onResume();
    }
}
