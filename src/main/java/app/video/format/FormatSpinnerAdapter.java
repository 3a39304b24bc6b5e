/*
 * Adapts a list of strings for a spinner and restyles the base ArrayAdapter rows: drop-down rows
 * are centred, and the closed spinner's row gets 14sp text in the activity's colorOnSecondary
 * colour.
 */
package app.video.format;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;

public class FormatSpinnerAdapter extends ArrayAdapter<String> {
    public final ConvertVideoFormatActivity activity;

    public FormatSpinnerAdapter(ConvertVideoFormatActivity convertVideoFormatActivity, Context context, int resource, List list) {
        super(context, resource, list);
        activity = convertVideoFormatActivity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast needs the row resource to be a TextView itself; any other root view throws
        // ClassCastException.
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view;
        // setTextSize(float) reads the value as scaled pixels, so 14 follows the user's font size.
        textView.setTextSize(14.0f);
        textView.setTextColor(activity.getResources().getColor(R.color.colorOnSecondary));
        return view;
    }
}
