/*
 * Loads and shows Google Mobile Ads interstitials, keeping at most one loaded ad, one pending load
 * and one listener per ad unit id. requestInterstitialAd registers the listener and starts a load,
 * unless one is already running, an ad is already held, or loadSpan ms have not passed since the
 * last successful load. The load callback stores the ad and wires its full-screen callbacks.
 * showInterstitialAd displays the ad, and dismissal or a failure to show removes it, so the next
 * request loads again. Each listener call reads the map at that moment, and final events remove
 * the listener.
 */
package com.jaltetix.photo.editor.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jaltetix.photo.editor.StickerApp;

import java.util.HashMap;
import java.util.HashSet;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    /**
     * Minimum ms between successful loads of one id. It is 0 until setConfig, and 0 turns
     * throttling off.
     */
    private long loadSpan;
    /**
     * Starts as the application object and can be replaced by setConfig; loads use it.
     */
    private Context context;
    private final HashSet<String> loadingIds = new HashSet<>();
    private final HashMap<String, InterstitialAd> loadedAds = new HashMap<>();
    private final HashMap<String, InterstitialAdListener> listeners = new HashMap<>();
    /**
     * Written only after a successful load, so failures do not start the throttle window.
     */
    private final HashMap<String, Long> lastLoadTimes = new HashMap<>();


    private InterstitialAdManager() {
        this.context = StickerApp.getInstance();
    }

    public static InterstitialAdManager getInstance() {
        synchronized (InterstitialAdManager.class) {
            if (instance == null) {
                synchronized (InterstitialAdManager.class) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * A never-loaded id returns 0, so the elapsed time is huge and the span check passes.
     */
    private long getLastLoadTime(String id) {
        Long time = lastLoadTimes.get(id);
        return time == null ? 0 : time;
    }

    /**
     * Each early return leaves the caller's listener registered without any callback. Example:
     * with loadSpan 60,000, a last load at 100,000 and now at 130,000, the gap is 30,000, which is
     * below 60,000, so no load starts.
     */
    private void loadInterstitialAd(final String id, Context context) {
        if (loadingIds.contains(id)) {
            return;
        }
        InterstitialAd loadedAd = loadedAds.get(id);
        if (loadedAd != null) {
            return;
        }
        AdLog.log("interstitialAd :load");
        long currentTime = System.currentTimeMillis();
        if ((currentTime - getLastLoadTime(id)) < loadSpan) {
            AdLog.log("interstitialAd : in LoadSpan");
            return;
        }
        InterstitialAd.load(context, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failure clears the id so the next request can retry at once; the listener is
                // told and then dropped.
                AdLog.log("interstitialAd :onAdFailedToLoad" + error);
                loadedAds.remove(id);
                loadingIds.remove(id);
                InterstitialAdListener closeListener = listeners.get(id);
                if (closeListener != null) {
                    AdLog.log("interstitialAd :onAdFailedToLoad InterstitialAlphaAdListener");
                    closeListener.onAdFailed();
                    listeners.remove(id);
                }
            }

            @Override
            public void onAdLoaded(final InterstitialAd ad) {
                AdLog.log("interstitialAd :onAdLoaded");
                loadingIds.remove(id);
                loadedAds.put(id, ad);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdLog.log("interstitialAd :onAdClosed");
                        // An interstitial is shown once, so it is dropped on dismissal and the
                        // listener gets true.
                        loadedAds.remove(id);
                        InterstitialAdListener closeListener = listeners.get(id);
                        if (closeListener != null) {
                            AdLog.log("interstitialAd :onAdClosed InterstitialAlphaAdListener");
                            closeListener.onAdClosed(true);
                            listeners.remove(id);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // The dead ad is cleared so the next request loads a fresh one, and the
                        // caller goes on as when no ad was loaded.
                        loadedAds.remove(id);
                        InterstitialAdListener closeListener = listeners.get(id);
                        if (closeListener != null) {
                            closeListener.onAdClosed(false);
                            listeners.remove(id);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdLog.log("interstitialAd :onAdOpened");
                        InterstitialAdListener adCloseListener = listeners.get(id);
                        if (adCloseListener != null) {
                            AdLog.log("interstitialAd :onAdOpened adCloseListener");
                            adCloseListener.onAdOpened();
                        }
                    }
                });
                InterstitialAdListener closeListener = listeners.get(id);
                if (closeListener != null) {
                    AdLog.log("interstitialAd :onAdLoaded InterstitialAlphaAdListener");
                    closeListener.onAdLoaded();
                }
                // Starts the loadSpan window for this id.
                recordLoadTime(id);
            }
        });
        // Added after load is called; the asynchronous callbacks remove it.
        loadingIds.add(id);
    }

    public boolean isAdLoaded(String id) {
        InterstitialAd loadedAd = loadedAds.get(id);
        return loadedAd != null;
    }

    public void setConfig(Context context, long span) {
        this.context = context;
        this.loadSpan = span;
    }

    /**
     * Applies the same elapsed-time test that loadInterstitialAd uses before loading.
     */
    public boolean isInLoadSpan(String id) {
        long currentTime = System.currentTimeMillis();
        return (currentTime - getLastLoadTime(id)) < loadSpan;
    }

    /**
     * Unlike isAdLoaded, this also counts an in-flight load as ready.
     */
    public boolean isAdReady(String id) {
        if (loadingIds.contains(id))
            return true;
        InterstitialAd loadedAd = loadedAds.get(id);
        return loadedAd != null;
    }

    public void requestInterstitialAd(String id, InterstitialAdListener interstitialAdListener) {
        listeners.put(id, interstitialAdListener);
        loadInterstitialAd(id, context);
    }

    public void removeListener(String id) {
        AdLog.log("interstitialAd :removeAdListener");
        listeners.remove(id);
    }

    public void recordLoadTime(String id) {
        lastLoadTimes.put(id, System.currentTimeMillis());
    }

    /**
     * Replaces any stored listener. With no loaded ad, it reports the close synchronously and the
     * listener stays in the map.
     */
    public void showInterstitialAd(String id, Activity activity, InterstitialAdListener interstitialAdListener) {
        listeners.put(id, interstitialAdListener);
        InterstitialAd loadedAd = loadedAds.get(id);
        if (loadedAd != null) {
            AdLog.log("interstitialAd :showInterstitialAd");
            loadedAd.show(activity);
        } else {
            interstitialAdListener.onAdClosed(false);
        }
    }

}
