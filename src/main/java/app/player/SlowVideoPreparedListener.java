/*
 * After the video is prepared, fits the slice seek bar to the clip and connects the controls that
 * choose the slow-motion range. Thumb moves refresh the pointer labels, the start and end texts
 * and the shared range. Play-button clicks flip the playing flag, then pause a playing video or
 * restart it from the left thumb, sending message 0 to the playback handler when its scheduled
 * flag is clear.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.VideoSliceSeekBar;

public class SlowVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ConvertSlowVideoActivity activity;

    public SlowVideoPreparedListener(ConvertSlowVideoActivity convertSlowVideoActivity) {
        activity = convertSlowVideoActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void onSeekBarValueChanged(int left, int right) {
                // The preview seeks only while thumb 1 is selected, and always to the left
                // progress.
                if (activity.seekBar.getSelectedThumb() == 1) {
                    activity.videoView.seekTo(activity.seekBar.getLeftProgress());
                }

                activity.leftPointer.setText(ConvertSlowVideoActivity.formatTime(left, true));
                activity.rightPointer.setText(ConvertSlowVideoActivity.formatTime(right, true));
                activity.startTimeText = ConvertSlowVideoActivity.formatTime(left, true);
                // range holds the raw milliseconds; the text fields hold the formatted values.
                activity.range.start = left;
                activity.endTimeText = ConvertSlowVideoActivity.formatTime(right, true);
                activity.range.end = right;
            }
        });
        // Until the seek bar reports a value, endTimeText already holds the full-duration text.
        activity.endTimeText = ConvertSlowVideoActivity.formatTime(mp.getDuration(), true);
        // Durations are milliseconds: a 6000 ms clip sets max 6000, left 0 and right 6000, so the
        // whole clip starts selected; a min diff of 0 allows an empty slice.
        activity.seekBar.setMaxValue(mp.getDuration());
        activity.seekBar.setLeftProgress(0);
        activity.seekBar.setRightProgress(mp.getDuration());
        activity.seekBar.setProgressMinDiff(0);
        activity.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The playing flag and button visibility flip on every click, before the player
                // state is checked. playing is TRUE while the button is hidden.
                if (!activity.playing) {
                    activity.playButton.setVisibility(View.GONE);
                    activity.playing = Boolean.TRUE;
                } else {
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.playing = Boolean.FALSE;
                }
                // A pause also unblocks the slice and stops the seek bar's play progress.
                if (activity.videoView.isPlaying()) {
                    activity.videoView.pause();
                    activity.seekBar.setSliceBlocked(false);
                    activity.seekBar.stopPlayProgress();
                    return;
                }
                // Every start goes back to the left thumb, so playback never continues from the
                // paused point.
                activity.videoView.seekTo(activity.seekBar.getLeftProgress());
                activity.videoView.start();
                activity.seekBar.startPlayProgress(activity.seekBar.getLeftProgress());
                if (!activity.playbackHandler.scheduled) {
                    activity.playbackHandler.scheduled = true;
                    activity.playbackHandler.sendEmptyMessage(0);
                }
            }
        });
    }
}
