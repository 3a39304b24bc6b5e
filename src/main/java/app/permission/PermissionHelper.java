/*
 * Decides whether storage access still has to be requested and, if so, shows a dialog that cannot
 * be cancelled, whose OK button asks for both read and write storage permissions. The Context
 * passed in is used for the check, the dialog and the request. The request casts that Context to
 * Activity, so it must be one by the time OK is tapped. Tapping OK also stores false under a flag
 * in the default shared preferences.
 */
package app.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import xvideo.videoconvertor.videoeditor.allformat.R;

@SuppressLint("NewApi")
public class PermissionHelper {

    public Context context;
    public SharedPreferences prefs;


    /** Permission array */
    public static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public PermissionHelper(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Determines whether app needs to ask user for storage permissions */
    public boolean needsStoragePermission() {
        // Runtime permissions start at API 23 (M), so older devices always get false. Only the
        // write permission is checked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /** Show storage permission dialog */
    public void showPermissionDialog() {

        new AlertDialog.Builder(context, R.style.Theme_MovieMaker_AlertDialog)
                .setTitle(R.string.permission_check_title)
                .setMessage(R.string.permission_check_message)
                .setPositiveButton(R.string.ok, new PermissionDialogClickListener())
                .setCancelable(false)
                .create()
                .show();
    }

    public class PermissionDialogClickListener
            implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((Activity) context).requestPermissions(PERMISSIONS, 1);
            // commit writes synchronously, so the flag is stored before onClick returns.
            prefs.edit().putBoolean("marshmallow_permission_check", false).commit();
        }
    }
}
