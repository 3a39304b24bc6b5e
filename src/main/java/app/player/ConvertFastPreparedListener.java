/*
 * Once the video is prepared, wires up the fast-convert screen's slice seek bar and play button.
 * The bar spans the clip's duration in milliseconds. Its change listener copies both thumb times
 * into the labels, the start and end text fields and sliceRange. The play button always plays from
 * the left thumb: it seeks there, starts the video and the bar's play progress, and sends a
 * message to the progress handler. Pausing stops the bar's progress and unblocks slicing.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.VideoSliceSeekBar;

public class ConvertFastPreparedListener implements MediaPlayer.OnPreparedListener {

    public final ConvertFastVideoActivity activity;

    public ConvertFastPreparedListener(ConvertFastVideoActivity activity) {
        this.activity = activity;
    }

    /* mediaplayer video prepared call
    *  here we set duration of video in video player
    *  take Min and Max size of video */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        activity.sliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void onSeekBarValueChanged(int left_time, int right_time) {
                // The preview seeks, to the left progress value, only when the selected thumb is
                // 1.
                if (activity.sliceSeekBar.getSelectedThumb() == 1) {
                    activity.videoView.seekTo(activity.sliceSeekBar.getLeftProgress());
                }
                activity.leftPointer.setText(ConvertFastVideoActivity.formatTime(left_time, true));
                activity.rightPointer.setText(ConvertFastVideoActivity.formatTime(right_time, true));
                // startTimeText and endTimeText keep the formatted times as strings.
                activity.startTimeText = ConvertFastVideoActivity.formatTime(left_time, true);
                // sliceRange keeps the raw millisecond values, while the text fields keep their
                // formatted form.
                activity.sliceRange.start = left_time;
                activity.endTimeText = ConvertFastVideoActivity.formatTime(right_time, true);
                activity.sliceRange.end = right_time;
            }
        });
        // Until a thumb moves, the whole clip is selected: 0 to getDuration() ms, e.g. 0 to 15000
        // for a 15-second video. endTimeText holds the formatted full length.
        activity.endTimeText = ConvertFastVideoActivity.formatTime(mp.getDuration(), true);
        activity.sliceSeekBar.setMaxValue(mp.getDuration());
        activity.sliceSeekBar.setLeftProgress(0);
        activity.sliceSeekBar.setRightProgress(mp.getDuration());
        activity.sliceSeekBar.setProgressMinDiff(0);
        activity.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!activity.playing) {
                    activity.playButton.setVisibility(View.GONE);
                    activity.playing = true;
                } else {
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.playing = false;
                }
                if(activity.videoView.isPlaying()) {
                    activity.videoView.pause();
                    activity.sliceSeekBar.setSliceBlocked(false);
                    activity.sliceSeekBar.stopPlayProgress();
                } else {
                    // Seeking first means every start replays the selection from its left edge
                    // rather than from where playback paused.
                    activity.videoView.seekTo(activity.sliceSeekBar.getLeftProgress());
                    activity.videoView.start();
                    activity.sliceSeekBar.startPlayProgress(activity.sliceSeekBar.getLeftProgress());
                    // scheduled is set before sending, so repeated taps queue at most one progress
                    // message.
                    if (!activity.progressHandler.scheduled) {
                        activity.progressHandler.scheduled = true;
                        activity.progressHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

}
