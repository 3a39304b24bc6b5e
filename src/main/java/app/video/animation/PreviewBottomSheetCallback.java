/*
 * Holds the preview activity but ignores every state change and slide of the bottom sheet it is
 * registered on, since both handlers are empty.
 */
package app.video.animation;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAnimationPreviewActivity;

public class PreviewBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final VideoAnimationPreviewActivity activity;

    public PreviewBottomSheetCallback(VideoAnimationPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
