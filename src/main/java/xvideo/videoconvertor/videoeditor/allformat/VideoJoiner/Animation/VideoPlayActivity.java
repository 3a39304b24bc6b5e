/*
 * Plays one video and lets a single button pause and resume it. Playback starts in onCreate with
 * the button reading pause, and the completion listener sets the label back to play.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * Plays an exported video, whose path comes in Intent.EXTRA_TEXT. The button toggles between play
 * and pause.
 */
public class VideoPlayActivity extends AppCompatActivity {
    public VideoView videoView;
    public Button playButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_play);
        videoView = (VideoView) findViewById(R.id.videoView_play);
        playButton = (Button) findViewById(R.id.btn_play_pause);
        // The path is read from the intent's EXTRA_TEXT string.
        videoView.setVideoPath(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setText(R.string.play);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The label follows VideoView's own playing state rather than a separate flag, so
                // it matches what the view is doing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setText(R.string.play);
                } else {
                    videoView.start();
                    playButton.setText(R.string.pause);
                }
            }
        });
        // Called right after the path is set; VideoView begins playing once its media is prepared.
        videoView.start();
        playButton.setText(R.string.pause);
    }
}
