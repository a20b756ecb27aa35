package com.jaltetix.photo.editor.img.sticker.billing;

import static com.jaltetix.photo.editor.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.jaltetix.photo.editor.MainActivity;
import com.jaltetix.photo.editor.collage.maker.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/**
 * J12 Subscription: the paywall and the subscription gate (MMKV "billing"), with the billing
 * stand-in's "not purchased" and with a paid purchase set by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private static final String PAID = "{\"orderId\":\"GPA.1\",\"productId\":\"yearly_19.99\",\"purchaseState\":0,"
            + "\"purchaseToken\":\"token-1\",\"acknowledged\":%s}";

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted at an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void clearPurchases() {
        TestPurchases.clear();
    }

    @Test
    public void paywallShowsTheYearlyPriceAndTheFlowEndsWithoutPurchase() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class).putExtra("source", "main");
        ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        BillingActivity paywall = controller.get();
        idle(1000);
        // The video does not play here; the cover stays.
        assertEquals(View.VISIBLE, paywall.binding.coverImage.getVisibility());
        assertEquals("19.99 / year", paywall.binding.tvYearDesc.getText().toString());
        assertTrue(paywall.binding.tvBillingDesc.getText().toString().contains("19.99"));

        paywall.binding.subscribeButton.performClick();
        idle(1000);
        assertNull(MMKV.defaultMMKV().decodeString("billing"));
        assertFalse(paywall.isFinishing());

        // Closing offers the subscription once more; closing that leaves the paywall.
        paywall.binding.closeButton.performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof BillingQuitDialog && quit.isShowing());
        assertEquals("19.99 / year", ((TextView) quit.findViewById(R.id.tv_year_desc)).getText().toString());
        quit.findViewById(R.id.iv_close).performClick();
        assertFalse(quit.isShowing());
        assertTrue(paywall.isFinishing());
        controller.pause().stop().destroy();
        assertNull(MMKV.defaultMMKV().decodeString("billing"));
    }

    /**
     * Home asks billing for subscriptions on every launch: a paid one opens the gate and stops the
     * reminder, its end closes the gate again.
     */
    @Test
    public void paidSubscriptionOpensTheGateUntilItEnds() throws Exception {
        TestPurchases.add(new Purchase(String.format(PAID, "true"), "signature"));
        assertTrue(launchHome());
        assertEquals("yearly_19.99", MMKV.defaultMMKV().decodeString("billing"));

        MMKV.defaultMMKV().encode("billing_Remind", 0L);
        assertFalse(launchHome());
        assertEquals("yearly_19.99", MMKV.defaultMMKV().decodeString("billing"));

        TestPurchases.clear();
        assertFalse(launchHome());
        assertEquals("", MMKV.defaultMMKV().decodeString("billing"));
        assertTrue(launchHome());
    }

    /** A pending purchase (not paid yet) opens no gate, neither at home nor in the paywall. */
    @Test
    public void pendingPurchaseDoesNotSubscribe() throws Exception {
        Purchase pending = new Purchase("{\"productId\":\"yearly_19.99\",\"purchaseState\":4,\"purchaseToken\":\"token-2\"}", "signature");
        BillingActivity paywall = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle(1000);
        paywall.onPurchasesUpdated2(Collections.singletonList(pending));
        idle(1000);
        assertNull(MMKV.defaultMMKV().decodeString("billing"));

        TestPurchases.add(pending);
        launchHome();
        assertEquals("", MMKV.defaultMMKV().decodeString("billing"));
    }

    /** A purchase that billing reports to the paywall is stored and closes it. */
    @Test
    public void purchaseReportedToThePaywallSubscribesAndClosesIt() throws Exception {
        BillingActivity paywall = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle(1000);
        paywall.onPurchasesUpdated2(Collections.singletonList(new Purchase(String.format(PAID, "false"), "signature")));
        idle(1000);
        assertEquals("yearly_19.99", MMKV.defaultMMKV().decodeString("billing"));
        assertTrue(paywall.isFinishing());
    }

    /** Launches and closes the home screen; true when it opened the paywall. */
    private static boolean launchHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        home.pause().stop().destroy();
        if (started != null) {
            assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
        }
        return started != null;
    }
}
