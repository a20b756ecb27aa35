/*
 * Checks two share paths under Robolectric: the share item of the navigation drawer and the share
 * buttons of the sticker result screen. Each test drives a real activity, then uses nextActivity
 * to read the intents the app started, oldest first, from the shadow application's queue.
 * openResultScreen writes a small red PNG, opens StaticMakerActivity on it with a pack and a
 * sticker in the extras, waits for the decode and moves on to the result screen. Before every
 * test, frames are paused with a 16 ms delay, so animation only runs as the looper clock moves.
 */
package com.jaltetix.photo.editor;

import static com.jaltetix.photo.editor.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * J14 Share: the drawer shares the store link; the result screen shares it to a chosen app when
 * that app is installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Application used by openResultScreen for its files folder, and by the second test for the
     * package manager whose installed list it changes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so the frame settings and the granted permission hold in both tests.
     */
    @Before
    public void pauseFrames() {
        // Paused frames with a fixed delay advance only when a test idles the looper, so a
        // repeating animation cannot keep the main looper busy.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted at an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void drawerSharesTheStoreLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets startup work run before the queue of started activities is drained below.
        idle(1000);
        // Empties every start recorded so far, so the intent read after the menu action is the
        // share intent and not one left over from launch.
        while (nextActivity() != null) {
            // the paywall reminder of the first launch
        }
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Fires the drawer item as its menu listener would, without the drawer being opened.
        navigation.getMenu().performIdentifierAction(R.id.navigation_item_share, 0);

        // The started intent itself is checked: a plain-text send whose text holds a store details
        // link. The package id after id= is not checked.
        Intent share = nextActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void resultScreenSharesOnlyToInstalledApps() throws Exception {
        // Installs only the package that the first button shares to, so the app for the second
        // button stays absent.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        View result = openResultScreen();
        // This share is aimed straight at the installed package, so getPackage must equal it.
        result.findViewById(R.id.dv_whatsapp).performClick();
        Intent share = nextActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        // The app for this button is not installed, so no activity may start and a toast reports
        // it instead.
        result.findViewById(R.id.dv_twitter).performClick();
        assertNull(nextActivity());
        assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the editor on a photo for a stored sticker and goes on to the result screen as a save does. */
    private View openResultScreen() throws Exception {
        // A 64x64 solid red PNG in the app files folder serves as the picked photo, and its path
        // goes in as a plain file path under the URI extra.
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pack and the sticker are passed as extras keyed by their simple class names.
        Intent intent = new Intent(app, StaticMakerActivity.class)
                .putExtra("URI", photo.getAbsolutePath())
                .putExtra(StickerPack.class.getSimpleName(), new StickerPack("mine", "My pack", "me", "mine_tray.webp", "1", false))
                .putExtra(Sticker.class.getSimpleName(), new Sticker(1, "mine", "a.webp", 100, false));
        StaticMakerActivity editor = Robolectric.buildActivity(StaticMakerActivity.class, intent).setup().get();
        // The photo is decoded off the main thread, so each round both advances the looper and
        // sleeps in real time. There are up to 200 rounds of 50 ms, about 10 s, until the bitmap
        // field is set.
        for (int i = 0; i < 200 && editor.bitmap == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull("the photo was not decoded", editor.bitmap);
        // Called directly; the second of looper time after it lets the fragment transaction commit
        // before the fragments are searched.
        editor.showAdIfReady();
        idle(1000);
        // Returns the first StickerResultFragment that already has a view; a fragment that was
        // added but has no view yet is skipped.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StickerResultFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no result screen");
    }

    /**
     * Pops the oldest recorded activity start, or gives null when none is left, so each call
     * consumes one intent.
     */
    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
