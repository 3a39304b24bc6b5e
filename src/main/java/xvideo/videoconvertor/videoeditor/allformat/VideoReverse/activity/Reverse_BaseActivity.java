package xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the reverse screens. Its exitHandler runs the activity's own back handling, for
 * subclasses that override onBackPressed.
 */
public class Reverse_BaseActivity extends AppCompatActivity {
    public ExitHandler exitHandler = new ExitHandler();

    public class ExitHandler {
        public void onExit() {
            Reverse_BaseActivity.super.onBackPressed();
        }
    }
}
