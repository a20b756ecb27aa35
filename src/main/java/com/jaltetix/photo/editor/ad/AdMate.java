/*
 * Holds one ad slot's settings, filled by Gson from the JSON config by matching field names.
 * AdNativeManager finds slots by id, requests the ad unit named by admobId and reads isBanner.
 * AdCacheManager reads cacheTime as the cached ad's lifetime.
 */
package com.jaltetix.photo.editor.ad;

public class AdMate {

    private String id;
    private String name;
    private String admobId;
    private long impressionTime;
    private boolean isBanner;
    /**
     * AdCacheManager.isCacheValid compares this with the time elapsed since the load.
     */
    private long cacheTime;//ms


    public String getAdmobId() {
        return admobId;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public String getId() {
        return id;
    }

    public long getImpressionTime() {
        return impressionTime;
    }

    public String getName() {
        return name;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImpressionTime(long impressionTime) {
        this.impressionTime = impressionTime;
    }

    public void setName(String name) {
        this.name = name;
    }
}
