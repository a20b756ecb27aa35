/*
 * Robolectric tests of the rate dialog that the main screen's navigation drawer opens. Each test
 * launches MainActivity and drains the activities it starts. It then opens the dialog, waits out
 * its star demo, sets a rating and clicks tv_rate. It then checks the next started intent and the
 * hasRated flag in shared preferences. nextActivity removes intents from the application's
 * started-activity queue one at a time, so each check sees only what the click started.
 */
package com.jaltetix.photo.editor.dialog;

import static com.jaltetix.photo.editor.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jaltetix.photo.editor.MainActivity;
import com.jaltetix.photo.editor.collage.maker.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * J13 Rate the app: the drawer's rate dialog sends 4–5 stars to the store and 1–3 to a feedback
 * mail, and records that the user rated.
 */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /**
     * The application context, used for strings, the package name and the preferences the dialog
     * writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // With frames paused, Choreographer callbacks run only as the looper clock is advanced by
        // idle, so the demo's timing is deterministic.
        ShadowChoreographer.setPaused(true);
        // 16 ms per frame is about 60 frames per simulated second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted at an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void fiveStarsOpenTheStoreAndMarkRated() {
        // Returns only after the demo has ended with zero stars and a disabled button.
        Dialog dialog = openRateDialog();
        // Five stars selects the store branch and the loved_it title.
        rate(dialog, 5);
        assertEquals(app.getString(R.string.loved_it), text(dialog, R.id.tv_title));

        dialog.findViewById(R.id.tv_rate).performClick();
        // The click dismisses the dialog before leaving the app.
        assertFalse(dialog.isShowing());
        // openRateDialog already drained earlier intents and asserted none were left, so this is
        // the one the click started.
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        // The default is false, so true proves the dialog wrote the flag.
        assertTrue(app.getSharedPreferences("pre_alpha_camera", Context.MODE_PRIVATE).getBoolean("hasRated", false));
    }

    @Test
    public void threeStarsSendFeedbackByMail() {
        Dialog dialog = openRateDialog();
        // Three stars selects the feedback mail and the it_is_ok title.
        rate(dialog, 3);
        assertEquals(app.getString(R.string.it_is_ok), text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.tv_rate).performClick();

        Intent mail = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the scheme is checked, not the address.
        assertEquals("mailto", mail.getData().getScheme());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // Only the fixed start and end of the subject are checked; passing it as the message shows
        // the actual subject on failure.
        assertTrue(subject, subject.startsWith("Sticker Maker ") && subject.endsWith(" Feedback"));
        assertTrue(app.getSharedPreferences("pre_alpha_camera", Context.MODE_PRIVATE).getBoolean("hasRated", false));
    }

    /** Without a store app the store page opens in the browser. */
    @Test
    public void withoutAStoreAppTheWebPageOpens() {
        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // intent fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only this https intent gets a resolver, so the dialog must fall back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        Dialog dialog = openRateDialog();
        // Four stars, still on the store branch.
        rate(dialog, 4);
        dialog.findViewById(R.id.tv_rate).performClick();
        Intent started = nextActivity();
        // Only the URI is compared; the action and target are not checked.
        assertEquals(web.getData(), started.getData());
    }

    /** Opens the dialog from the drawer and lets the star demo run to its end. */
    private Dialog openRateDialog() {
        // setup runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        // Empties the queue so that later nextActivity calls see only dialog intents.
        while (nextActivity() != null) {
            // the paywall reminder of the first launch
        }
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Returns true only if the drawer menu handled the item.
        assertTrue(navigation.getMenu().performIdentifierAction(R.id.navigation_item_rate, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        // The demo sweeps the stars twice (120 ms + 2 × 1400 ms) without enabling the button.
        idle(1000);
        assertFalse(dialog.findViewById(R.id.tv_rate).isClickable());
        // 1000 + 2500 = 3500 ms, which is past the 2920 ms the demo takes.
        idle(2500);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_hand).getVisibility());
        // An exact comparison: the demo must leave the bar at zero stars.
        assertEquals(0f, ((MaterialRatingBar) dialog.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertFalse(dialog.findViewById(R.id.tv_rate).isClickable());
        // The demo itself must not start any activity.
        assertNull(nextActivity());
        return dialog;
    }

    /**
     * Setting the rating in code must be enough to enable tv_rate, as a touch would.
     */
    private static void rate(Dialog dialog, int stars) {
        ((MaterialRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        assertTrue(dialog.findViewById(R.id.tv_rate).isClickable());
    }

    private static String text(Dialog dialog, int id) {
        // Assumes that the id belongs to a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Intent nextActivity() {
        // Returns null once no started intent is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
