/*
 * Robolectric tests drive MainActivity through its launch: the first test checks the two tabs and
 * their pager, the navigation title, the start count, the stored billing answer, the storage
 * permission request and the paywall intent, and the second launches the home screen four times
 * while moving the "billing_Remind" timestamp in MMKV to see when the paywall opens again. Both
 * tests pause the Choreographer before each run, so frames advance only when the idle helper from
 * LaunchTest moves the main looper's fake clock. The start count and the MMKV values carry over
 * from one launch to the next inside a test.
 */
package com.jaltetix.photo.editor;

import static com.jaltetix.photo.editor.LaunchTest.idle;
import static org.junit.Assert.assertArrayEquals;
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

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.billing.BillingActivity;
import com.jaltetix.photo.editor.util.AppPreferences;
import com.tencent.mmkv.MMKV;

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
 * J2 Home: two tabs, the launch count, the billing check and the paywall reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * One hour in milliseconds, 3,600,000, used to place the stored reminder 7 h or 8 h in the
     * past.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Application context used to read the start count through AppPreferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // With the Choreographer paused, frames run only when the looper's fake time moves, at the
        // 16 ms delay set next.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void homeShowsTwoTabsCountsTheLaunchAndChecksBilling() {
        // setup() takes the activity through create, start and resume, so launch-time work is
        // already posted when idle runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of fake time lets posted work, including the billing answer, run before
        // anything is checked.
        idle(1000);

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("My stickers", tabs.getTabAt(0).getText().toString());
        assertEquals("Sticker store", tabs.getTabAt(1).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        NavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals("Version 1.9.5", navigation.getMenu().findItem(R.id.navigation_item_about).getTitle().toString());

        // The first launch in this test raises the count to 1.
        assertEquals(1, AppPreferences.getStartCount(app));
        // The billing stand-in answers "not purchased".
        assertEquals("", MMKV.defaultMMKV().decodeString("billing"));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // getNextStartedActivity pops started intents in start order; intents without a component
        // are skipped, so the first explicit intent must be the paywall, and an emptied queue
        // leaves null for the check below.
        Intent paywall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (paywall != null && paywall.getComponent() == null) {
            // the permission prompt
            paywall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(paywall);
        assertEquals(BillingActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("main", paywall.getStringExtra("source"));

        // The queue was drained up to the paywall, so the next started activity comes from this
        // click on the lav view.
        main.findViewById(R.id.lav).performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The paywall opens at most once per 8 hours; the reminder time is kept in MMKV, so it holds
     * for the next launch.
     */
    @Test
    public void paywallReminderOpensOncePerEightHoursAcrossLaunches() {
        // Granting the permission up front keeps the permission prompt out of the started-activity
        // queue, so each launch queues either the paywall or nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Taken before the first launch so the stored reminder time can be checked to be at least
        // this value.
        long before = System.currentTimeMillis();
        assertTrue(launchOpensPaywall());
        // decodeLong returns the default 0 when the key is absent, which would fail the check that
        // follows.
        long reminded = MMKV.defaultMMKV().decodeLong("billing_Remind", 0L);
        assertTrue(reminded >= before);

        // An immediate second launch is inside the 8-hour window, so no paywall opens and the
        // stored time stays as it was.
        assertFalse(launchOpensPaywall());
        assertEquals(reminded, MMKV.defaultMMKV().decodeLong("billing_Remind", 0L));

        // A reminder 7 hours old is still inside the window.
        MMKV.defaultMMKV().encode("billing_Remind", System.currentTimeMillis() - 7 * HOUR);
        assertFalse(launchOpensPaywall());

        // 8 h plus 60 s is 28,800,000 + 60,000 = 28,860,000 ms ago, one minute past the window, so
        // the paywall opens and the reminder time is written again.
        MMKV.defaultMMKV().encode("billing_Remind", System.currentTimeMillis() - 8 * HOUR - 60_000);
        assertTrue(launchOpensPaywall());
        assertTrue(MMKV.defaultMMKV().decodeLong("billing_Remind", 0L) >= before);
        // Four calls to launchOpensPaywall, one count each.
        assertEquals(4, AppPreferences.getStartCount(app));
    }

    /** Launches the home screen, lets billing answer, closes it again; true when it opened the paywall. */
    private static boolean launchOpensPaywall() {
        // Each call builds a fresh MainActivity; the queue is read after 1 s of fake time so the
        // billing answer has arrived.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is torn down before returning so the next launch starts from a new
        // instance.
        controller.pause().stop().destroy();
        // No started activity at all means the reminder window held.
        if (started == null) {
            return false;
        }
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
        // A launch that opens the paywall starts nothing else.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return true;
    }
}
