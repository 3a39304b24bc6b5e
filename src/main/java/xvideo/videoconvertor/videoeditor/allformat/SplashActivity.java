package xvideo.videoconvertor.videoeditor.allformat;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import c.p.a.a_2;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;

import java.util.ArrayList;

/**
 * Plays the splash animation once, then hands over to StartAppActivity.
 */
public class SplashActivity extends Activity {
    public LottieAnimationView loadingAnimation;

    /**
     * Receipt of ACTION_UPDATE_DATA has no effect.
     */
    public final BroadcastReceiver animationFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent bundleExtras) {

        }
    };


    @Override
    public void onPause() {
        // Removes the receiver's records from the local broadcast registry
        a_2 broadcastManager = a_2.a(this);
        BroadcastReceiver receiver = animationFinishReceiver;
        // Locks the same map as onResume, so registration and removal cannot interleave. Each
        // record is flagged (d = true) and removed from both the receiver map and the action map.
        synchronized (broadcastManager.b) {
            ArrayList<a_2.c_2> records = broadcastManager.b.remove(receiver);
            if (records != null) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    a_2.c_2 record = records.get(i);
                    record.d = true;
                    for (int j = 0; j < record.a.countActions(); j++) {
                        String action = record.a.getAction(j);
                        ArrayList<a_2.c_2> actionRecords = broadcastManager.c.get(action);
                        if (actionRecords != null) {
                            // Walks backwards so that remove(k) does not shift entries that have
                            // not been visited yet.
                            for (int k = actionRecords.size() - 1; k >= 0; k--) {
                                a_2.c_2 actionRecord = actionRecords.get(k);
                                if (actionRecord.b == receiver) {
                                    actionRecord.d = true;
                                    actionRecords.remove(k);
                                }
                            }
                            // Drops empty action lists, so the map by action only holds actions
                            // that still have records.
                            if (actionRecords.size() <= 0) {
                                broadcastManager.c.remove(action);
                            }
                        }
                    }
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Adds the receiver to the local broadcast registry for each action of the filter
        a_2 broadcastManager = a_2.a(this);
        BroadcastReceiver receiver = animationFinishReceiver;
        IntentFilter filter = new IntentFilter("ACTION_UPDATE_DATA");
        synchronized (broadcastManager.b) {
            // Every resume adds a new record for the receiver. onPause removes all of them, so the
            // receiver has records only between resume and pause.
            a_2.c_2 record = new a_2.c_2(filter, receiver);
            ArrayList<a_2.c_2> records = broadcastManager.b.get(receiver);
            if (records == null) {
                // The initial capacity is 1 because the filter holds a single action.
                records = new ArrayList<>(1);
                broadcastManager.b.put(receiver, records);
            }
            records.add(record);
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<a_2.c_2> actionRecords = broadcastManager.c.get(action);
                if (actionRecords == null) {
                    actionRecords = new ArrayList<>(1);
                    broadcastManager.c.put(action, actionRecords);
                }
                actionRecords.add(record);
            }
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        loadingAnimation = findViewById(R.id.splash_animation_view);
        loadingAnimation.enableMergePathsForKitKatAndAbove(true);
        loadingAnimation.setAnimation(R.raw.splash_screen_anim);
        loadingAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // Switches to software rendering once the composition has loaded.
                loadingAnimation.setRenderMode(RenderMode.SOFTWARE);
            }
        });
        loadingAnimation.playAnimation();
        // The listener is added after playAnimation. On end it opens StartAppActivity and
        // finishes, so Back does not return to the splash screen.
        loadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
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
