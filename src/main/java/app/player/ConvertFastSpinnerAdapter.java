/*
 * Spinner adapter for the fast-convert screen that keeps ArrayAdapter's views and restyles them.
 * Dropdown rows are centred, and the closed spinner's text is set to 14 sp in colorOnSecondary.
 * The row is cast to TextView in both overrides, so the given layout resource must have a TextView
 * as its root view.
 */
package app.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;

public class ConvertFastSpinnerAdapter extends ArrayAdapter<String> {

    public final ConvertFastVideoActivity activity;

    public ConvertFastSpinnerAdapter(ConvertFastVideoActivity activity, Context context, int resource, List objects) {
        super(context, resource, objects);
        this.activity = activity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) view;
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return view;
    }

       /* set text style and size for spinner*/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view;
        tv.setTextSize(14.f);
        // The activity reference exists here only to look up this colour from its resources.
        tv.setTextColor(activity.getResources().getColor(R.color.colorOnSecondary));
        return view;
    }
}
