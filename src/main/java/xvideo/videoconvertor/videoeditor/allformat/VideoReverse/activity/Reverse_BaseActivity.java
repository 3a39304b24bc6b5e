package xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the reverse screens.
 */
public class Reverse_BaseActivity extends AppCompatActivity {
}
