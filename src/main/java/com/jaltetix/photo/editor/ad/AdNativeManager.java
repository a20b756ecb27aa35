/*
 * Loads Google Mobile Ads native ads per slot, caches them and hands each one to that slot's
 * listener. Slots are AdMate entries keyed by id, while loaded ads and in-flight loads are keyed
 * by the slot's admobId. init stores the context and loads the config, so it must run before any
 * request. A request reuses a fresh cached ad, waits on a load already in flight, or destroys a
 * stale ad and loads anew. Load callbacks look up the listener at the moment they fire.
 */
package com.jaltetix.photo.editor.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.HashMap;
import java.util.HashSet;

public class AdNativeManager {

    private static AdNativeManager instance;
    /**
     * Set only by init; loadAdmobAd passes it to AdLoader.Builder.
     */
    private Context context;
    private final HashMap<String, NativeAd> nativeAds = new HashMap<>();
    /**
     * Holds one listener per slot id; registering again replaces the previous one.
     */
    private final HashMap<String, NativeAdListener> listeners = new HashMap<>();
    private final HashSet<String> loadingAdmobIds = new HashSet<>();
    private HashMap<String, AdMate> adMates = new HashMap<>();

    private AdNativeManager() {
    }

    public static AdNativeManager getInstance() {
        if (instance == null) {
            synchronized (AdNativeManager.class) {
                instance = new AdNativeManager();
            }
        }
        return instance;
    }

    public void removeListener(String adId) {
        removeListenerAndMaybeDestroy(adId, false);
    }

    /**
     * With destroy set, it also drops the slot's cached ad through its admobId. Unknown slots skip
     * that step.
     */
    public void removeListenerAndMaybeDestroy(String adId, boolean destroy) {
        listeners.remove(adId);
        if (destroy) {
            AdMate adMate = adMates.get(adId);
            if (adMate != null) {
                destroyNativeAd(adMate.getAdmobId());
            }
        }

    }

    /**
     * The listener is stored before any check, so it stays registered even when the slot is
     * unknown and failure is reported at once. An empty admobId returns with no callback. While a
     * load is in flight, only the listener is swapped, and the pending callback reads it when it
     * fires. A cached ad is reused only while AdCacheManager judges it within its cacheTime, and
     * it is then delivered synchronously.
     */
    public void requestNativeAd(final String adId, NativeAdListener listener) {
        listeners.put(adId, listener);
        AdMate adMate = adMates.get(adId);
        if (adMate == null) {
            listener.onNativeAdFailed();
            return;
        }
        String admobId = adMate.getAdmobId();
        if (TextUtils.isEmpty(admobId))
            return;
        listeners.put(adId, listener);
        if (loadingAdmobIds.contains(admobId)) {
            AdLog.log("getAdmobNativeAd :广告加载过程中，更新回调");
            return;
        }
        NativeAdListener currentNativeAdListener = listeners.get(adId);
        NativeAd cachedAd = nativeAds.get(admobId);
        if (cachedAd != null && AdCacheManager.getInstance().isCacheValid(admobId)) {
            AdLog.log("getAdmobNativeAd :获取缓存的unified广告");
            if (currentNativeAdListener != null) {
                currentNativeAdListener.onNativeAdLoaded(cachedAd);
            }
            loadingAdmobIds.remove(admobId);
            return;
        }
        // The stale ad is destroyed before reloading, so the map keeps no expired entry.
        if (cachedAd != null) {
            AdLog.log("destroyUnifiedNativeAd：销毁已过期unified广告");
            destroyNativeAd(admobId);
        }
        loadAdmobAd(adId);
    }

    private void loadAdmobAd(final String adId) {
        AdMate adObject = adMates.get(adId);
        final String admobId = adObject.getAdmobId();
        AdLog.log("createAndLoadAdmobAd");
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, admobId);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                @Override
                public void onNativeAdLoaded(NativeAd unifiedAd) {
                    AdLog.log("onUnifiedNativeAdLoaded");
                    // The listener is read when the ad arrives, so one registered after the
                    // request still receives it.
                    NativeAdListener nativeAdListener = listeners.get(adId);
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdLoaded(unifiedAd);
                    }
                    loadingAdmobIds.remove(admobId);
                    nativeAds.put(admobId, unifiedAd);
                    AdCacheManager.getInstance().recordLoaded(admobId);
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    AdLog.log("onAdFailedToLoad" + error.toString());
                    NativeAdListener nativeAdListener = listeners.get(adId);
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdFailed();
                        // After a failure the listener is dropped, so a retry must register again.
                        listeners.remove(adId);
                    }
                    loadingAdmobIds.remove(admobId);
                }

                @Override
                public void onAdClicked() {
                    AdLog.log("点击admob广告");
                    AdAnalytics.logEvent();
                    NativeAdListener nativeAdListener = listeners.get(adId);
                    // On a click, the listener is saved, destroyNativeAd is called with the slot
                    // id, the listener is put back and a new load starts for the slot.
                    destroyNativeAd(adId);
                    listeners.put(adId, nativeAdListener);
                    loadAdmobAd(adId);
                }
            });
            NativeAdOptions options = new NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();
            builder.withNativeAdOptions(options);
            AdLoader adLoader = builder.build();
            AdRequest adRequest = new AdRequest.Builder().build();
            FacebookExtras extras = new FacebookExtras().setNativeBanner(true);
            Bundle bundle = extras.build();
            // Banner slots attach Facebook native-banner extras to the request; other slots send a
            // plain request.
            if (adObject.isBanner()) {
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, bundle).build();
            }
            adLoader.loadAd(adRequest);
            loadingAdmobIds.add(admobId);
            AdCacheManager.getInstance().clearPending(adId);
        } catch (Exception e) {
            e.printStackTrace();
            NativeAdListener nativeAdListener = listeners.get(adId);
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdFailed();
                listeners.remove(adId);
            }
            loadingAdmobIds.remove(admobId);
        }
    }


    /**
     * Removes the ad from the cache before destroying it. The expiry entry is cleared even when
     * nothing was cached.
     */
    private void destroyNativeAd(String admobId) {
        AdLog.log("destroyUnifiedNativeAd");
        NativeAd cachedAd = nativeAds.get(admobId);
        if (cachedAd != null) {
            nativeAds.remove(admobId);
            cachedAd.destroy();
        }
        AdCacheManager.getInstance().removeExpired(admobId);
    }

    public void init(Context context) {
        this.context = context;
        AdConfigLoader.loadConfig();
    }

    /**
     * A null or empty map keeps the current slots. AdCacheManager receives the map either way and
     * applies the same check.
     */
    public void updateAdMates(HashMap<String, AdMate> map) {
        if (map != null && map.size() > 0) {
            adMates.clear();
            adMates.putAll(map);
        }
        AdCacheManager.getInstance().updateCacheConfig(map);
    }
}
