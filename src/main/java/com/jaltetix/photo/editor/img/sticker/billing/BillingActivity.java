/*
 * Shows the subscription screen and drives one purchase through Play Billing. onCreate builds a
 * BillingManager; once it connects, onBillingReady asks for subscription details, and
 * onSkuDetailsResponse stores the yearly product in yearlyDetails and fills in the price text.
 * yearlyDetails is the state the handlers share: while it is null, subscribe taps do nothing and
 * close or back just finish; once it is set, close or back open BillingQuitDialog, which calls
 * back into onSubscribeClicked or onCloseClicked. Purchases arrive in onPurchasesUpdated2, where
 * each is acknowledged, recorded in MMKV when paid, and tracked before the screen finishes.
 * onDestroy frees the looping background video and ends the billing connection.
 */
package com.jaltetix.photo.editor.img.sticker.billing;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.databinding.ActivityBillingBinding;
import com.jaltetix.photo.editor.img.sticker.billing.video.VideoPlayerView;
import com.jaltetix.photo.editor.util.DensityUtil;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingActivity extends AppCompatActivity implements BillingManager.BillingCallback, SkuDetailsResponseListener, BillingQuitDialog.QuitListener, VideoPlayerView.PlaybackListener {
    private static final String TAG = BillingActivity.class.getSimpleName();

    ActivityBillingBinding binding;

    private BillingManager billingManager;

    private SkuDetails yearlyDetails;

    private Map<String, String> analyticsParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except Android 8.0 (API 26), where the orientation
        // is left as the manifest sets it.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_billing);

        // The connection starts here, so onBillingReady, and then the details query, may arrive at
        // any time after setupViews; the handlers cope with yearlyDetails still being null.
        billingManager = new BillingManager(this, this);

        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the MediaPlayer behind the background video; the view also releases it when it
        // is detached, and a second release does nothing.
        binding.videoView.release();

        if (billingManager != null) {
            billingManager.endConnection();
        }
    }

    private void setupViews() {
        // With no product details yet (query pending or failed), there is no price to restate, so
        // closing leaves the screen directly.
        binding.closeButton.setOnClickListener(v -> {
            if (yearlyDetails != null) {
                new BillingQuitDialog(BillingActivity.this, BillingActivity.this, yearlyDetails).show();
            } else {
                finish();
            }
        });
        binding.subscribeButton.setOnClickListener(v -> {
            // Taps made before the yearly details arrive are ignored rather than queued.
            if (yearlyDetails != null) {
                billingManager.launchBillingFlow(yearlyDetails);
            }
        });

        // The hint slides from 8dp to the right back to its place in 350 ms, then reverses,
        // forever, so it keeps nudging sideways.
        float dx = DensityUtil.dpToPxFloat(this, 8f);
        ObjectAnimator translation = ObjectAnimator.ofFloat(binding.hintView, "translationX", dx, 0);
        translation.setDuration(350L);
        translation.setRepeatCount(ObjectAnimator.INFINITE);
        translation.setRepeatMode(ObjectAnimator.REVERSE);
        translation.start();

        // The source extra comes from start(); a missing or empty value is tracked as "unknown".
        // The same map later goes with the purchase events, so they carry the entry point as well.
        String source = getIntent().getStringExtra("source");
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }
        analyticsParams = new HashMap<>();
        analyticsParams.put("source", source);
        Analytics.trackEvent("BillingView", analyticsParams);

        Glide.with(this).load(R.drawable.billing_cover).into(binding.coverImage);

        // Opening the asset can throw if billing.mp4 is not packaged; the error is caught, so the
        // screen still works and keeps showing the static cover.
        try {
            binding.videoView.setPlayBackListener(this);
            binding.videoView.setDataSource(getAssets().openFd("billing.mp4"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the paywall and tags it with where the user came from, for analytics.
     */
    public static void start(Activity activity, String source) {
        Intent intent = new Intent(activity, BillingActivity.class);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    public void onPurchasesUpdated2(List<Purchase> purchases) {
        // A null or empty list does nothing. finish() sits inside the loop, so the screen is
        // closed after the first purchase, but any later purchases in the list are still
        // acknowledged and tracked.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                String orderId = purchase.getOrderId();
                purchase.getOriginalJson();
                String purchaseToken = purchase.getPurchaseToken();
                String signature = purchase.getSignature();
                String sku = purchase.getSku();

                String debugPrefix = "orderId: ";
                String placeholder = orderId;
                String debugMsg = debugPrefix + placeholder;
                debugPrefix = "purchaseToken: ";
                placeholder = purchaseToken;
                debugMsg = debugPrefix + placeholder;
                debugPrefix = "signature: ";
                placeholder = signature;
                debugMsg = debugPrefix + placeholder;
                debugPrefix = "sku: ";
                placeholder = sku;
                debugMsg = debugPrefix + placeholder;

                //acknowledge purchase
                billingManager.acknowledgePurchase(purchase);

                // Only a paid purchase (1) subscribes; a pending one (2) waits for its payment.
                if (purchase.getPurchaseState() == 1) {
                    // The subscription flag is persisted in the default MMKV store under the key
                    // "billing", so it survives later launches.
                    MMKV.defaultMMKV().encode("billing", "yearly_19.99");
                }
                // Any purchase whose sku is not the yearly id is tracked as a monthly purchase.
                if ("yearly_19.99".equals(sku)) {
                    Analytics.trackEvent("BillingYear", analyticsParams);
                } else {
                    Analytics.trackEvent("BillingMonth", analyticsParams);
                }

                finish();
            }
        }

    }

    @Override
    public void onSubscribeClicked() {
        // Reached from the quit dialog's yearly row. The dialog only opens once yearlyDetails is
        // set, and the field is never cleared, so the check passes on this path.
        if (yearlyDetails != null) {
            billingManager.launchBillingFlow(yearlyDetails);
        }
    }

    @Override
    public void onCloseClicked() {
        // The dialog has already dismissed itself, so this just leaves the paywall.
        finish();
    }

    @Override
    public void onBillingReady() {
        // Setup can finish after the user has already left; querying then would update views of a
        // finishing activity.
        if (!isFinishing()) {
            // Asks for the "subs" type with the ids from BillingSkus, which is only the yearly id.
            // The reply comes to onSkuDetailsResponse here.
            billingManager.querySkuDetails("subs", BillingSkus.skusFor("subs"), this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the close button.
        if (yearlyDetails != null) {
            new BillingQuitDialog(BillingActivity.this, BillingActivity.this, yearlyDetails).show();
        } else {
            finish();
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
        // Response code 0 means OK. An error or an empty list leaves the layout's default texts
        // and yearlyDetails null, so close then exits at once.
        if (billingResult.getResponseCode() == 0 && details != null && details.size() > 0) {
            for (SkuDetails productDetails : details) {
                String id = productDetails.getSku();
                String price = productDetails.getPrice();
                // Only the yearly id is used; any other product in the reply is ignored.
                if ("yearly_19.99".equals(id)) {
                    yearlyDetails = productDetails;
                    // The store's localized price string fills the single placeholder in
                    // bt_new_yearly_desc.
                    binding.tvYearDesc.setText(String.format(getResources().getString(R.string.bt_new_yearly_desc), productDetails.getPrice()));
                }
            }
            if (yearlyDetails != null) {
                final String price = yearlyDetails.getPrice();
                binding.tvBillingDesc.setText(getResources().getString(R.string.new_billing_desc));
                // The yearly price fills both format arguments. The policy text is appended with
                // getText so its styled spans stay intact, and LinkMovementMethod makes its links
                // tappable.
                binding.tvBillingDesc.append(getResources().getString(R.string.new_billing_yr_desc, price, price));
                binding.tvBillingDesc.append(getText(R.string.billing_policy));
                binding.tvBillingDesc.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }

    }

    @Override
    public void onVideoStarted() {
        // INVISIBLE rather than GONE keeps the cover's layout space; the cover stays visible until
        // the first video frame is drawn.
        binding.coverImage.setVisibility(View.INVISIBLE);
    }
}
