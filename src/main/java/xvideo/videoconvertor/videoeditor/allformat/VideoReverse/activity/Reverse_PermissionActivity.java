package xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import app.permission.PermissionHelper;
import reverse.listener.PermissionClickListener;

import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * Asks for storage access when the video list is opened without it. Once granted, the device's
 * videos are loaded and the list opens in place of this screen.
 */
public class Reverse_PermissionActivity extends Reverse_BaseActivity {
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.reverse_permission);
        findViewById(R.id.btn_allow_permission).setOnClickListener(new PermissionClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1000 || new PermissionHelper(this).needsStoragePermission()) {
            return;
        }
        GlobalClass.instance.loadVideoList();
        startActivity(new Intent(this, Reverse_MyVideoActivity.class));
        finish();
    }
}
