/*
 * Shows a full-screen exit screen that lists other apps read from a remote JSON config and opens
 * the store page of the app the user taps. onCreate checks connectivity and starts LoadAdsTask,
 * which downloads the text, stores it and the parsed JSONObject in AppConfig, and fills the
 * parallel static lists in AdsData. onPostExecute then calls populateAdapter, whose AdsAdapter
 * builds one row per entry of AdsData.appNames. Because these lists are static, the rows show
 * whatever the last completed load left there.
 */
package xvideo.videoconvertor.videoeditor.allformat.AdNetwork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsData;

import app.permission.AppConfig;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.StartAppActivity;

public class ExitAdsActivity extends AppCompatActivity {

    public ListView categoryList;
    /**
     * Assigned in onCreate before the task is executed; onPreExecute and onPostExecute both
     * dereference it.
     */
    public LinearLayout headerProgress;
    public AdsAdapter adapter;

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and setContentView, because a window
        // feature can only be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit);


        // img_top_in opens StartAppActivity and closes this screen, while img_top_back only closes
        // it and returns to whatever is beneath it on the back stack.
        findViewById(R.id.img_top_in)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ExitAdsActivity.this, StartAppActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        findViewById(R.id.img_top_back)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ExitAdsActivity.this.finish();
                    }
                });


        headerProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        try {
            if (GlobalClass.isNetworkAvailable(getApplicationContext())) {
                // The permissive policy applies to the UI thread from here on, not only to this
                // screen; the download itself runs on the task's background thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                LoadAdsTask loadAD = new LoadAdsTask();
                loadAD.execute();
            } else {
                // When offline, no task starts and the list stays empty.
                Toast.makeText(getApplicationContext(), "Please Cheack Your Internet Connection !!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns the status string, and onPostExecute compares it to
     * choose between an error toast and filling the list.
     */
    public class LoadAdsTask extends AsyncTask {
        /**
         * status keeps this sentinel unless AppConfig.config is non-null after parsing, so a
         * failed fetch or parse reaches onPostExecute as an error; since the field is static, a
         * value left by an earlier load also counts.
         */
        public String status = "Exception Caught";
        public JSONArray frames = null;

        public Object doInBackground(Object[] params) {
            // The file name is appended directly to the decoded base, with no separator added
            // here.
            String urlString = AdsData.decodeUrl(GlobalClass.encodedValue) + "exit_video.html";
            InputStream in = null;
            StringBuilder sb = new StringBuilder();
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String inputLine = "";
                // readLine drops line terminators, so the lines are joined with nothing between
                // them; for JSON, newlines outside strings are only whitespace.
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }

            // Whatever was read is stored, including a partial or empty body after an exception.
            AppConfig.text = sb.toString();
            try {
                // A parse failure is swallowed, and AppConfig.config keeps its previous value,
                // which may be null.
                AppConfig.config = new JSONObject(AppConfig.text);
            } catch (JSONException e) {
            }

            try {
                // The lists are replaced before filling, so a repeated load does not append
                // duplicates. Entry i of iconUrls, appNames and packageNames always describes the
                // same app.
                AdsData.iconUrls = new ArrayList<>();
                AdsData.packageNames = new ArrayList<>();
                AdsData.appNames = new ArrayList<>();
                if (AppConfig.config != null) {
                    status = "Done";
                    // getJSONArray throws if frame_img_list is missing, and the catch below then
                    // leaves the lists empty while status already reads Done.
                    frames = AppConfig.config.getJSONArray("frame_img_list");
                    for (int i = 0; i < frames.length(); i++) {
                        // An entry missing one of the keys throws and ends the loop there, and
                        // entries before it stay. For example, three entries where the second has
                        // this app's package give lists of length two.
                        JSONObject c = frames.getJSONObject(i);
                        // skip the entry that advertises this app itself
                        if (!c.getString("Package").toString().equalsIgnoreCase(getPackageName().toString())) {
                            AdsData.iconUrls.add(c.getString("Icon"));
                            AdsData.appNames.add(c.getString("Name"));
                            AdsData.packageNames.add(c.getString("Package"));
                        }
                    }
                }
            } catch (JSONException e) {
            }
            return status;
        }

        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner shows during the
            // download.
            headerProgress.setVisibility(View.VISIBLE);
        }

        public void onPostExecute(Object result) {
            // Only the sentinel string counts as failure, and the comparison ignores case.
            if (result.toString().equalsIgnoreCase("Exception Caught")) {
                headerProgress.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Cheack Your Internet Connection !!!", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The spinner is hidden after populateAdapter returns; populateAdapter catches
                    // its own exceptions.
                    populateAdapter(ExitAdsActivity.this);
                    headerProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * The row count comes from the list passed in, but getView reads AdsData.appNames, iconUrls
     * and packageNames directly. Those lists must be at least as long as the list passed in.
     */
    public class AdsAdapter extends BaseAdapter {
        public ArrayList<String> names;

        public AdsAdapter(ArrayList<String> names) {
            this.names = names;
        }

        public int getCount() {
            return names.size();
        }


        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;
            try {
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ads_list_item, null);
                ImageView adsicon = (ImageView) convertView.findViewById(R.id.appinstall_app_icon);
                ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.pb);
                RelativeLayout relMain = (RelativeLayout) convertView.findViewById(R.id.relbgads);
                TextView txtTitle = (TextView) convertView.findViewById(R.id.appinstall_headline);
                txtTitle.setText(AdsData.appNames.get(position));
                // Glide loads the icon asynchronously and sets it on the ImageView when it is
                // ready.
                Glide.with(ExitAdsActivity.this).load(AdsData.iconUrls.get(position)).into(adsicon);
                Button mButton = (Button) convertView.findViewById(R.id.appinstall_call_to_action);
                // The position is stored as an Integer. Its hashCode() equals the int value, and
                // the click handler uses that as the index into AdsData.packageNames.
                mButton.setTag(Integer.valueOf(position));
                mButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            AdsData.selectedIndex = v.getTag().hashCode();
                            AdsData.marketUrl = "market://details?id=" + AdsData.packageNames.get(AdsData.selectedIndex).toString();
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AdsData.marketUrl)));
                        } catch (Exception e) {
                            // If no app handles the market scheme, startActivity throws, and the
                            // same package is opened as a web address instead.
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + AdsData.packageNames.get(AdsData.selectedIndex).toString())));
                        }
                    }
                });
                // The whole row carries the same tag and handler as the button, so a tap anywhere
                // on it has the same effect.
                convertView.setTag(Integer.valueOf(position));
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            AdsData.selectedIndex = v.getTag().hashCode();
                            AdsData.marketUrl = "market://details?id=" + AdsData.packageNames.get(AdsData.selectedIndex).toString();
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AdsData.marketUrl)));
                        } catch (Exception e) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + AdsData.packageNames.get(AdsData.selectedIndex).toString())));
                        }
                    }
                });
            } catch (Exception e2) {
            }
            return convertView;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. The adapter holds the AdsData.appNames list object
     * itself, not a copy.
     */
    public static void populateAdapter(ExitAdsActivity activity) {
        try {
            // The ListView is looked up again on each call, and its adapter is replaced rather
            // than updated.
            activity.categoryList = (ListView) activity.findViewById(R.id.gridview_Category);
            activity.adapter = activity.new AdsAdapter(AdsData.appNames);
            activity.categoryList.setAdapter(activity.adapter);
        } catch (Exception e) {
        }
    }
}
