/*
 * Plays a Lottie animation and, when it ends, opens StartAppActivity and finishes. A local
 * receiver for ACTION_UPDATE_DATA is registered in onResume and unregistered in onPause.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;

public class SplashActivity extends Activity {
    public LottieAnimationView loadingAnimation;

    /**
     * Its onReceive is empty, so ACTION_UPDATE_DATA broadcasts reach it but have no effect.
     */
    public final BroadcastReceiver updateDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };


    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateDataReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(updateDataReceiver, new IntentFilter("ACTION_UPDATE_DATA"));
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        loadingAnimation = findViewById(R.id.splash_animation_view);
        // Merge paths are off by default in Lottie; this turns them on for devices running KitKat
        // or later.
        loadingAnimation.enableMergePathsForKitKatAndAbove(true);
        loadingAnimation.setAnimation(R.raw.splash_screen_anim);
        loadingAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                loadingAnimation.setRenderMode(RenderMode.SOFTWARE);
            }
        });
        loadingAnimation.playAnimation();
        loadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // finish removes the splash, so Back from StartAppActivity does not return to it
                // or replay the animation.
                startActivity(new Intent(getApplicationContext(), StartAppActivity.class));
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
