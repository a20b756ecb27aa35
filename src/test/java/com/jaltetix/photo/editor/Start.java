/*
 * Runs the app end to end as a single Robolectric test. It starts ContentServer, builds
 * SplashActivity and idles the looper until the splash starts its next activity, then builds
 * MainActivity from that intent. It visits the second pager tab and then the first so each one
 * loads, prints the tab titles and every visible text in the view tree, and renders the decor view
 * at 1080x1920 into target/home.png. Results go to standard output only; nothing is asserted.
 */
package com.jaltetix.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.jaltetix.photo.editor.collage.maker.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app in its host. Robolectric creates StickerApp, launches
 * SplashActivity, goes on into MainActivity with the content server stand-in running, prints what
 * the home screen shows and saves a picture of it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The home screen pulses its button forever; frames wait for the clock to move.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Started before any activity is built.
        ContentServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls up to 200 times with 100 ms of looper time each, about 20 s of app time, until the
        // splash has started an activity. next stays null if it never does.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("Splash finished: " + splash.isFinishing() + ", next: " + next);
        // Built from the intent the splash started, so any extras it set reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = main.getWindow().getDecorView();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Selects tab 1 and then tab 0 without animation and settles 3 s after each, so both pages
        // load and the screen ends on the first tab.
        for (int tab = 1; tab >= 0; tab--) {
            pager.setCurrentItem(tab, false);
            settle(3000);
        }
        TabLayout tabs = main.findViewById(R.id.tabs);
        System.out.println("== Home screen ==");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        print(root, "");
        // Measured and laid out at a fixed 1080x1920, so the drawing has real bounds whatever size
        // the host window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or the stream throws FileNotFoundException.
        File out = new File("target/home.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
    }

    /**
     * Steps the looper 50 ms at a time and also sleeps 50 ms so background threads can deliver;
     * settle(3000) makes 60 steps.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Prints non-empty texts depth first, indenting two more spaces per level. A hidden or gone
     * view is skipped together with all of its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
