/*
 * Shows a splash animation, then opens MainActivity, timing the wait from the saved start count
 * and the splash interstitial's state. On first launch, or when that ad is already loaded or
 * loading, the Lottie animation runs a set number of times, and its end or cancel leaves the
 * screen. Otherwise the animation loops while an interstitial is requested and a timed progress
 * bar runs, and whichever finishes first leaves. Every exit goes through startMainActivity.
 */
package com.jaltetix.photo.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.jaltetix.photo.editor.ad.InterstitialAdListenerAdapter;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerListManager;
import com.jaltetix.photo.editor.util.AppPreferences;

public class SplashActivity extends AppCompatActivity {

    /**
     * Ad unit passed to every InterstitialAdManager call in this class: the request, the loaded
     * and loading checks, and each removeListener.
     */
    private static final String SPLASH_AD_UNIT_ID = "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID";
    LottieAnimationView lottieView;
    private ProgressBar progressBar;
    private TextView loadingText;

    @Override
    public void onBackPressed() {
        // Back is passed on only when lottieView.isAnimating() returns false.
        if (!lottieView.isAnimating()) {
            super.onBackPressed();
        }
    }

    /**
     * Drops the splash ad listener before leaving; finish() takes the splash off the back stack,
     * so Back in MainActivity does not return here.
     */
    private void startMainActivity() {

        InterstitialAdManager.getInstance().removeListener(SPLASH_AD_UNIT_ID);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Zero means no start has been recorded; the count picks which of the three branches below
        // runs.
        int startCount = AppPreferences.getStartCount(this);

        lottieView = findViewById(R.id.lav);
        progressBar = findViewById(R.id.pb);
        loadingText = findViewById(R.id.tv_loading);

        if (startCount == 0) {
            //First launch: play the animation without the loading progress
            lottieView.setRepeatCount(1);
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    startMainActivity();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    startMainActivity();
                }
            });
        } else if (InterstitialAdManager.getInstance().isAdLoaded(SPLASH_AD_UNIT_ID) ||
                InterstitialAdManager.getInstance().isInLoadSpan(SPLASH_AD_UNIT_ID)) {
            //Ad already loaded or loading
            lottieView.setRepeatCount(0);
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    startMainActivity();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    startMainActivity();
                }
            });
        } else {
            // Loops until something else leaves the screen; here the exit comes from the ad
            // callback or the progress animator, not from the Lottie animation.
            lottieView.setRepeatCount(ValueAnimator.INFINITE);
            // Progress runs from 0 to 100 over 4250 ms after a 550 ms start delay, so without an
            // ad the splash lasts about 4800 ms.
            long duration = 4250;
            ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(duration);
            InterstitialAdManager.getInstance().requestInterstitialAd(SPLASH_AD_UNIT_ID, new InterstitialAdListenerAdapter() {

                @Override
                public void onAdLoaded() {
                    // The progress is cancelled first so its end callback cannot open MainActivity
                    // a second time (see the cancel handler below).
                    progressAnimator.cancel();
                    startMainActivity();
                }

                @Override
                public void onAdFailed() {
                    // On failure only the listener is dropped; the progress animator keeps
                    // running, and its end opens MainActivity.
                    InterstitialAdManager.getInstance().removeListener(SPLASH_AD_UNIT_ID);
                }
            });

            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.addUpdateListener(valueAnimator -> {
                int value = (int) valueAnimator.getAnimatedValue();
                progressBar.setProgress(value);
                // Picks the label by progress band: for example, 20 shows initialize, 50 shows
                // check_running and 90 shows load_modules.
                if (value < 35) {
                    loadingText.setText(R.string.initialize);
                } else if (value < 70) {
                    loadingText.setText(R.string.check_running);
                } else {
                    loadingText.setText(R.string.load_modules);
                }
            });
            progressAnimator.setStartDelay(550);

            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startMainActivity();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // ValueAnimator follows a cancel with an end callback, so removing the
                    // listeners here stops that end from calling startMainActivity after
                    // onAdLoaded already did.
                    progressAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                }

            });

            progressAnimator.start();
            // Shows the bar and label 500 ms in, apart from when the animator's start callback
            // fires.
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                }
            }, 500);

        }

        // Starts the online sticker list load on every branch, with no callback.
        OnlineStickerListManager.getInstance().loadStickers(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also drops the ad listener when the activity is destroyed without going through
        // startMainActivity.
        InterstitialAdManager.getInstance().removeListener(SPLASH_AD_UNIT_ID);
    }

}
