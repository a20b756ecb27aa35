/*
 * Keeps process-wide ad cache bookkeeping in a lazily created singleton. AdNativeManager records
 * each native ad's load time here and asks whether that ad is still fresh. The lifetime for each
 * slot comes from the AdMate map that updateCacheConfig receives.
 */
package com.jaltetix.photo.editor.ad;

import android.graphics.Bitmap;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashMap;

public class AdCacheManager {

    private static AdCacheManager instance;
    private final HashMap<String, AdMate> adMates = new HashMap<>();
    private final HashMap<String, Bitmap> previousAdBitmaps = new HashMap<>();
    private final HashMap<String, NativeAd> adsPendingDestruction = new HashMap<>();
    private final HashMap<String, Long> loadTimes = new HashMap<>();
    private final HashMap<String, Long> lastRequestTimes = new HashMap<>();
    private final HashMap<String, Long> expiredTimes = new HashMap<>();
    private final HashMap<String, Integer> pendingIds = new HashMap<>();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                instance = new AdCacheManager();
            }
        }
        return instance;
    }

    public void recordLoaded(String id) {
        loadTimes.put(id, System.currentTimeMillis());
    }

    public void clearPending(String id) {
        pendingIds.remove(id);
    }

    /**
     * Age is now minus the recorded load time. A missing load time counts as 0, so the age is the
     * full epoch millis and the ad reads as expired. With no AdMate for the key, the lifetime is
     * 1,800,000 ms. Example: cacheTime 2,400,000 and a load 1,000,000 ms ago gives true.
     */
    public boolean isCacheValid(String id) {
        Long lastTime = loadTimes.get(id);
        AdMate mate = adMates.get(id);
        Long cacheTime = mate == null ? 30 * 60 * 1000 : mate.getCacheTime();
        lastTime = lastTime == null ? 0 : lastTime;
        return System.currentTimeMillis() - lastTime < cacheTime;
    }

    public void removeExpired(String admobId) {
        expiredTimes.remove(admobId);
    }

    /**
     * A null or empty map leaves the current lifetimes untouched.
     */
    public void updateCacheConfig(HashMap<String, AdMate> map) {
        if (map != null && map.size() > 0) {
            AdLog.log("updateCacheConfig：更新服务器广告缓存时间");
            adMates.clear();
            adMates.putAll(map);
        }
    }
}
