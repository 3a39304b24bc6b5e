package app.crop.listener;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;

import com.google.android.exoplayer2.util.Util;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

/**
 * Crop action listener that invokes FFmpeg to apply the current crop
 * rectangle and the time range chosen on the range slider to the source video.
 *
 * On click this listener shows the loading overlay, hints a garbage
 * collection, builds the FFmpeg command and runs it, handing completion
 * to a {@link CropSaveSubscriber}.
 */
public class CutClickListener implements View.OnClickListener {
    public final VideoCropActivity activity;

    /**
     * Create a new CutClickListener.
     *
     * @param context the activity whose state and UI should be updated.
     */
    public CutClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        Rect rect = this.activity.cropView.getCropRect();
        long startTime = this.activity.rangeSlider.getLeftProgress();
        long endTime = this.activity.rangeSlider.getRightProgress();
        // Duration is the span between the two handles, because FFmpeg's -t takes a length, not an
        // end time.
        long duration = endTime - this.activity.rangeSlider.getLeftProgress();
        // getStringForTime rounds to the nearest second, so it is given whole seconds only.
        String time_start = Util.getStringForTime(this.activity.timeBuilder, this.activity.timeFormatter, startTime - startTime % 1000);
        String time_duration = Util.getStringForTime(this.activity.timeBuilder, this.activity.timeFormatter, duration - duration % 1000);
        // append the milliseconds, as three digits, to the formatted times
        time_start = time_start + "." + String.format(Locale.US, "%03d", startTime % 1000);
        time_duration = time_duration + "." + String.format(Locale.US, "%03d", duration % 1000);
        // The overlay goes up before FFmpeg starts; nothing in this listener hides it again.
        this.activity.loadingLayout.setVisibility(View.VISIBLE);
        this.activity.loadingAnimation.setAnimation(R.raw.loading_video);
        this.activity.loadingAnimation.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.activity.loadingAnimation.setVisibility(View.VISIBLE);
        this.activity.loadingAnimation.playAnimation();
        // Repeats without end; CropSaveSubscriber finishes the activity when the run completes, or
        // hides the overlay when it fails.
        this.activity.loadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
        System.gc();
        int width = rect.width();
        int height = rect.height();
        int left = rect.left;
        int top = rect.top;
        // exact=0 lets FFmpeg round width, height and offsets down to fit chroma subsampling.
        String cropDimension = String.format(
                "crop=%d:%d:%d:%d:exact=0",
                width,
                height,
                left,
                top
        );
        // seek to the start, limit to the duration and apply the crop filter
        String[] cmd = new String[]{
                "-y",
                "-ss", time_start,
                "-i", String.valueOf(this.activity.inputPath),
                "-t", time_duration,
                "-vf", cropDimension,
                String.valueOf(this.activity.outputPath)
        };
        // -y overwrites outputPath if it exists, and -ss before -i seeks the input, so -t counts
        // from the new start.
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(new CropSaveSubscriber(this.activity));
    }
}
