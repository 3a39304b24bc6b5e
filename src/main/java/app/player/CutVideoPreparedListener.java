/*
 * Once the video is prepared, sizes the slice seek bar to the clip and wires the two controls that
 * drive trimming. Thumb moves update the pointer labels, the start and end texts and the shared
 * range. Play-button clicks toggle the playing flag and then either pause playback or start it
 * from the left thumb, posting message 0 to the playback handler when its scheduled flag is clear.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CutVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.VideoSliceSeekBar;

public class CutVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final CutVideoActivity activity;

    public CutVideoPreparedListener(CutVideoActivity cutVideoActivity) {
        activity = cutVideoActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override // xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.VideoSliceSeekBar.SeekBarChangeListener
            public void onSeekBarValueChanged(int left, int right) {
                // Only with thumb 1 selected does the preview seek, and it seeks to the left
                // progress.
                if (activity.seekBar.getSelectedThumb() == 1) {
                    activity.videoView.seekTo(activity.seekBar.getLeftProgress());
                }
                activity.leftPointer.setText(CutVideoActivity.formatTime(left, true));
                activity.rightPointer.setText(CutVideoActivity.formatTime(right, true));
                activity.startTimeText = CutVideoActivity.formatTime(left, true);
                // range keeps the raw millisecond values; the texts keep the formatted ones.
                activity.range.start = left;
                activity.endTimeText = CutVideoActivity.formatTime(right, true);
                activity.range.end = right;
            }
        });
        // Before any thumb moves, endTimeText holds the full-duration text.
        activity.endTimeText = CutVideoActivity.formatTime(mp.getDuration(), true);
        // getDuration is in milliseconds, so a 10000 ms clip gives max 10000 with thumbs at 0 and
        // 10000, selecting the whole clip; min diff 0 lets the thumbs meet.
        activity.seekBar.setMaxValue(mp.getDuration());
        activity.seekBar.setLeftProgress(0);
        activity.seekBar.setRightProgress(mp.getDuration());
        activity.seekBar.setProgressMinDiff(0);
        activity.playButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The flag and visibility toggle before the player is checked. playing is TRUE
                // while the button is hidden.
                if (!activity.playing) {
                    activity.playButton.setVisibility(View.GONE);
                    activity.playing = Boolean.TRUE;
                } else {
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.playing = Boolean.FALSE;
                }
                // Pausing undoes the seek bar's play state, unblocking the slice and stopping its
                // play progress.
                if (activity.videoView.isPlaying()) {
                    activity.videoView.pause();
                    activity.seekBar.setSliceBlocked(false);
                    activity.seekBar.stopPlayProgress();
                    return;
                }
                // A paused video never resumes where it stopped: each start seeks back to the left
                // thumb first.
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
