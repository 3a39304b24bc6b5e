/*
 * Click handler that asks the system for the activity's permissions array through ActivityCompat
 * with request code 1000; the answer goes to that activity's onRequestPermissionsResult.
 */
package reverse.listener;

import android.view.View;

import androidx.core.app.ActivityCompat;

import xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity.Reverse_PermissionActivity;

public class PermissionClickListener implements View.OnClickListener
{
    public final Reverse_PermissionActivity activity;

    public PermissionClickListener(Reverse_PermissionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        ActivityCompat.requestPermissions(activity, activity.permissions, 1000);
    }
}
