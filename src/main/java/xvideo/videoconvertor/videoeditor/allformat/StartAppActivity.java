/*
 * Acts as the home screen, with one card per tool. Every tool card except My Video Creation checks
 * storage permission through PermissionHelper and shows its dialog when permission is missing.
 * Otherwise the card calls AppBootstrap.start, sets GlobalClass.selectedMode for the seven
 * Reverse_MyVideoActivity tools, clears the shared selection state and opens the tool's screen.
 * GlobalClass reloads its video list whenever permission is found held: at creation, after a
 * permission result and on each restart. Back leads to ExitAdsActivity when a network is up, or to
 * an exit confirmation otherwise.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.permission.PermissionHelper;
import app.rate.AppBootstrap;

import java.io.File;

import xvideo.videoconvertor.videoeditor.allformat.AdNetwork.ExitAdsActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoDuets.SidebySide_MergeVideo;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.ImageSelectionActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity.Reverse_MyVideoActivity;

@SuppressLint({"SetJavaScriptEnabled"})
public class StartAppActivity extends AppCompatActivity {
    public CardView cutTrimCard, joinCard, creationCard, compressCard, musicCard, converterCard, sideBySideCard,reverseCard,slowMotionCard,fastSpeedCard;
    public PermissionHelper permissionHelper;

    // Attached to the dialog's Yes button. It cancels notification 1001 and then closes the
    // activity.
    public class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ((NotificationManager) StartAppActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            StartAppActivity.this.finish();
        }
    }

    // Attached to the No button. It cancels notification 1001 and leaves the activity open.
    public class StayConfirmListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ((NotificationManager) StartAppActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
        }
    }

    // Permission is checked once here, and each card checks again because permission may still be
    // missing when it is tapped.
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_startapp_video);
        getSharedPreferences("MySharedPref", MODE_PRIVATE);
        this.cutTrimCard = findViewById(R.id.Cut_Trim_Video);
        this.joinCard = findViewById(R.id.Video_Joining);
        this.reverseCard = findViewById(R.id.Reverse_Video_fast);
        this.slowMotionCard = findViewById(R.id.Slow_Motion_Video);
        this.fastSpeedCard = findViewById(R.id.Fast_Speed_Video);
        this.compressCard = findViewById(R.id.Compress_Your_Video);
        this.musicCard = findViewById(R.id.Change_Video_Music);
        this.converterCard = findViewById(R.id.Video_Converter_Format);
        this.sideBySideCard = findViewById(R.id.Video_SidebySide);
        this.creationCard = findViewById(R.id.My_Video_Creation);
        permissionHelper = new PermissionHelper(this);
        // Without permission the list is not loaded here; onRequestPermissionsResult loads it once
        // the grant arrives.
        if(permissionHelper.needsStoragePermission()){
            permissionHelper.showPermissionDialog();
        }else{
            GlobalClass.instance.loadVideoList();
        }

        // Hides the lock icons on the join, cut and trim, converter and side-by-side cards.
        findViewById(R.id.img_Video_Joining_lock).setVisibility(View.GONE);
        findViewById(R.id.img_cut_trim_video_lock).setVisibility(View.GONE);
        findViewById(R.id.img_video_convert_format_lock).setVisibility(View.GONE);
        findViewById(R.id.img_video_sidebyside_lock).setVisibility(View.GONE);

        // Opens ImageSelectionActivity without setting selectedMode, so that value keeps whatever
        // an earlier card set.
        this.joinCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    openJoinSelectionActivity();
                }

            }
        });


        this.reverseCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    // The seven Reverse_MyVideoActivity cards differ only in this value, from 0
                    // here to 6 for the converter card.
                    GlobalClass.selectedMode = 0;
                    openJoinSelectionActivityReverseFormat();
                }
            }
        });

        this.slowMotionCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    GlobalClass.selectedMode = 1;
                    openJoinSelectionActivityReverseFormat();
                }
            }
        });

        this.fastSpeedCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    GlobalClass.selectedMode = 2;
                    openJoinSelectionActivityReverseFormat();
                }
            }
        });

        this.cutTrimCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Any exception is swallowed, so a failure leaves the user on this screen with no
                // message.
                try {
                    if(permissionHelper.needsStoragePermission()){
                        permissionHelper.showPermissionDialog();
                    }else{
                        AppBootstrap.start(StartAppActivity.this);
                        GlobalClass.selectedMode = 3;
                        openJoinSelectionActivityReverseFormat();
                    }
                } catch (Exception unused) {
                }
            }
        });

        this.compressCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    GlobalClass.selectedMode = 4;
                    openJoinSelectionActivityReverseFormat();
                }
            }
        });

        this.musicCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    GlobalClass.selectedMode = 5;
                    openJoinSelectionActivityReverseFormat();
                }
            }
        });

        this.converterCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    GlobalClass.selectedMode = 6;
                    openJoinSelectionActivityReverseFormat();
                }
            }
        });

        // Opens SidebySide_MergeVideo, also without touching selectedMode.
        this.sideBySideCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(permissionHelper.needsStoragePermission()){
                    permissionHelper.showPermissionDialog();
                }else{
                    AppBootstrap.start(StartAppActivity.this);
                    openJoinSelectionActivitySideFormat();
                }
            }
        });

        this.creationCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the same silent catch as the cut and trim card.
                try {
                    startActivity(new Intent(StartAppActivity.this, CreationAppActivity.class));
                } catch (Exception unused) {
                }
            }
        });


        try {
            // Index 0 is the first external media directory. If that entry is missing or null, or
            // anything else here throws, the catch below ignores the error.
            File fileM = new File(getExternalMediaDirs()[0].getAbsolutePath());
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + fileM.getAbsolutePath())));
            Log.d("Your Video", "Path==" + fileM.getAbsolutePath());
        } catch (Exception ignored) {
        }
    }

    // The three openers differ only in the target screen. Each first empties selectedVideos, turns
    // off isSelectionMode and drops cachedSelection, so the screen starts with no selection
    // carried over.
    private void openJoinSelectionActivity() {
        GlobalClass.selectedVideos.clear();
        GlobalClass.isSelectionMode = false;
        GlobalClass.instance.cachedSelection = null;
        startActivity(new Intent(this, ImageSelectionActivity.class));
    }

    private void openJoinSelectionActivityReverseFormat() {
        GlobalClass.selectedVideos.clear();
        GlobalClass.isSelectionMode = false;
        GlobalClass.instance.cachedSelection = null;
        startActivity(new Intent(this, Reverse_MyVideoActivity.class));
    }

    private void openJoinSelectionActivitySideFormat() {
        GlobalClass.selectedVideos.clear();
        GlobalClass.isSelectionMode = false;
        GlobalClass.instance.cachedSelection = null;
        startActivity(new Intent(this, SidebySide_MergeVideo.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(!permissionHelper.needsStoragePermission()){
            GlobalClass.instance.loadVideoList();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(!permissionHelper.needsStoragePermission()){
            GlobalClass.instance.loadVideoList();
        }
    }

    // With a network up, the app goes to ExitAdsActivity and this screen finishes; without one, a
    // confirmation dialog decides.
    public void onBackPressed() {
        if(GlobalClass.isNetworkAvailable(getApplicationContext())){
            Intent intent = new Intent(this, ExitAdsActivity.class);
            // setFlags replaces the flags rather than adding to them, so the intent carries only
            // FLAG_ACTIVITY_CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            // The positive button is labelled No and keeps the app open; the negative button is
            // labelled Yes and exits.
            new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog).setTitle("Exit Application!").setMessage("Are you sure you want to exit this app?").setPositiveButton("No", new StayConfirmListener()).setNegativeButton("Yes", new ExitConfirmListener()).create().show();
        }

    }

    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Writes both memory reports to the log on every resume, before the superclass runs its
        // own resume work.
        GlobalClass.logFreeMemory();
        GlobalClass.logMemoryStats();
        super.onResume();
    }
}
