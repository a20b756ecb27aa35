/*
 * Wraps a Play Billing BillingClient for one activity. The constructor builds the client, with
 * pending purchases enabled and this object as the purchase listener, then connects and calls
 * callback.onBillingReady once setup succeeds. Public operations go through executeWhenReady,
 * which runs them at once while connected, or reconnects first and runs them only if that setup
 * succeeds. Purchases from the buy flow, or from querySubscriptions, pass through handlePurchase
 * into the shared purchases list, which is then handed to callback.onPurchasesUpdated2.
 * endConnection drops the client reference, so it must be the last call.
 */
package com.jaltetix.photo.editor.img.sticker.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The callback receives this same list object, not a copy. Live purchase updates keep adding
     * to it; only handleQueryResult clears it.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private final Activity activity;
    private final BillingCallback callback;
    private BillingClient billingClient;
    /**
     * Set true when setup returns 0 and false when the service disconnects; executeWhenReady uses
     * it to decide whether to reconnect first.
     */
    private boolean connected;
    private int retryCount;

    public interface BillingCallback {
        void onPurchasesUpdated2(List<Purchase> purchases);
        void onBillingReady();
    }

    public BillingManager(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;

        final BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(this);
        // Lets the client report purchases in the pending state (2), which BillingActivity tells
        // apart from paid ones (1).
        builder.enablePendingPurchases();
        billingClient = builder.build();

        // Only a successful setup triggers onBillingReady. A failed setup produces no callback at
        // all, so the activity never queries details.
        startConnection(new Runnable() {
            @Override
            public void run() {
                BillingManager.this.callback.onBillingReady();
            }
        });

    }

    /**
     * Each call made while disconnected opens a fresh connection; if that setup fails, toRun is
     * dropped without notice.
     */
    private void executeWhenReady(Runnable toRun) {
        if (connected) {
            toRun.run();
        } else {
            startConnection(toRun);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only purchases that pass verifySignature are added to the shared list.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            final String warning = "Got a purchase: " + purchase + "; but signature is bad. Skipping...";
            return;
        }

        final String message = "Got a verified purchase: " + purchase;
        purchases.add(purchase);
    }

    private void handleQueryResult(Purchase.PurchasesResult result) {
        // Covers results that arrive after endConnection has cleared the client, as well as any
        // non-OK response.
        if (billingClient == null || result.getResponseCode() != 0) {
            final String warning = "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting";

            return;
        }

        // Clearing first makes the list hold only what this query returned; the result then goes
        // through the same handler as live purchase updates.
        purchases.clear();

        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        final int responseCode = billingResult.getResponseCode();
        // 0 is OK: every purchase is handled and the whole list is passed on. 1 is the user
        // cancelling the flow. Any other code is dropped with no callback.
        switch (responseCode) {
            case 0:
                for (Purchase purchase : purchaseList) {
                    handlePurchase(purchase);
                }
                callback.onPurchasesUpdated2(purchases);
                break;
            case 1:
                break;
            default:
                final String debugMessage = "onPurchasesUpdated() got unknown resultCode: " + responseCode;
                break;
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Only paid purchases (state 1) that have not yet been acknowledged are sent; pending ones
        // are skipped until they are paid. A failed acknowledgement is not retried here.
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() != 0) {
                            final String debugMessage = "onAcknowledgePurchaseResponse() got unknown resultCode: " + billingResult.getResponseCode();
                        }
                    }
                };
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams ack = builder.build();
                billingClient.acknowledgePurchase(ack, listener);
            }
        }
    }

    public boolean isSubscribed() {
        // True when the Play client on the device supports subscriptions (code 0). It does not
        // look at what the user owns.
        return (billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0);
    }

    public void endConnection() {
        // The client is closed and cleared only when it is ready; an unready client stays
        // referenced.
        if ((billingClient != null) && (billingClient.isReady())) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void launchBillingFlow(SkuDetails details) {
        // Play shows the purchase UI over the activity; the outcome comes back through
        // onPurchasesUpdated, not through this method.
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(details);

                final BillingFlowParams flowParams = builder.build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    public void querySubscriptions() {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // queryPurchases returns its result directly; handleQueryResult checks the
                // response code again before touching the list.
                if (isSubscribed()) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases("subs");

                    if (result.getResponseCode() == 0) {
                        handleQueryResult(result);
                    }
                }
            }
        });
    }

    public void querySkuDetails(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList);
                params.setType(skuType);

                // The reply is forwarded unchanged to the caller's listener.
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
                        listener.onSkuDetailsResponse(billingResult, details);
                    }
                });
            }
        });
    }

    public void startConnection(final Runnable onReady) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();

                // Any non-zero setup result leaves connected false and drops onReady.
                if (responseCode == 0) {
                    connected = true;

                    if (onReady != null) {
                        onReady.run();
                    }
                }

                retryCount = 0;
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    // No signature check is done; every purchase is accepted.
    private boolean verifySignature(String signedData, String signature) {
        return true;
    }
}
