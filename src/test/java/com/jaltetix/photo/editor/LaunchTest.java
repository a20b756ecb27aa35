package com.jaltetix.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * J1 Launch and splash: the first run plays the splash animation, later runs wait for the splash
 * interstitial or the progress; both end in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final String SPLASH_AD = "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted at an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstLaunchPlaysTheSplashThenOpensHome() throws Exception {
        assertEquals(0, AppPreferences.getStartCount(app));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No progress shows; the animation's end opens home.
        Intent next = waitForNextActivity(20_000);
        assertNotNull("the splash animation never opened the home screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.pb).getVisibility());
        assertTrue(splash.isFinishing());
    }

    /**
     * Each home launch counts; with a count above zero the splash requests its interstitial, which
     * does not fill, and the progress (550 ms delay + 4250 ms) opens the home screen.
     */
    @Test
    public void laterLaunchWaitsForTheProgressWhenTheAdDoesNotFill() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause().stop().destroy();
        ActivityController<MainActivity> home2 = Robolectric.buildActivity(MainActivity.class).setup();
        home2.pause().stop().destroy();
        assertEquals(2, AppPreferences.getStartCount(app));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        // The load failed (no fill) and left nothing loading.
        assertFalse(InterstitialAdManager.getInstance().isAdReady(SPLASH_AD));
        ProgressBar progress = splash.findViewById(R.id.pb);
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle(2000);
        assertNull("the failed ad ended the splash early", nextActivity());
        assertFalse(splash.isFinishing());

        idle(2000);
        Intent next = nextActivity();
        assertNotNull("the progress never opened the home screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, progress.getProgress());
        assertEquals(app.getString(R.string.load_modules), ((TextView) splash.findViewById(R.id.tv_loading)).getText().toString());
        assertTrue(splash.isFinishing());
        assertNull("home opened twice", nextActivity());
    }

    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper over millis of fake time, 50 ms at a time. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The splash animation is read on a background thread, so this also waits in real time. */
    private static Intent waitForNextActivity(long fakeMillis) throws InterruptedException {
        for (long t = 0; t < fakeMillis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = nextActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
