/*
 * Fetches the list of online sticker packs as JSON over HTTP through the app's shared OkHttp
 * client, parses it with Gson, and hands the result to one registered callback. A single
 * process-wide instance from getInstance holds that callback and a loading flag. requestStickers
 * sets both, and the asynchronous OkHttp callbacks clear the flag when they finish. Normal loads
 * accept a cached copy up to a day stale, while forced loads go to the network. A network failure
 * falls back to the config.json bundled in the app assets.
 */
package com.jaltetix.photo.editor.img.sticker.online;

import com.google.gson.Gson;

import com.facebook.appevents.AppEventsLogger;
import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.StickerApp;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.google.gson.reflect.TypeToken;

public class OnlineStickerListManager {

    private static OnlineStickerListManager instance;
    /**
     * True while a request is in flight; further requests start nothing until onFailure or
     * onResponse resets it.
     */
    private boolean loading = false;
    /**
     * Only the most recent listener is kept; detach clears it so results that arrive later are
     * discarded.
     */
    private OnlineStickerCallback callback;

    private OnlineStickerListManager() {
    }

    public static OnlineStickerListManager getInstance() {
        if (instance == null) {
            synchronized (OnlineStickerListManager.class) {
                if (instance == null) {
                    instance = new OnlineStickerListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null rather than an empty list when the JSON is empty, cannot be parsed or parses to
     * no packs, so callers need a null check.
     */
    private List<OnlineStickerPack> parseStickers(String body) {
        try {
            Type type = new TypeToken<List<OnlineStickerPack>>() {
            }.getType();
            List<OnlineStickerPack> stickers = new Gson().fromJson(body, type);
            if (stickers != null && stickers.size() > 0) {
                return stickers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void loadStickers(OnlineStickerCallback callback) {
        requestStickers(callback, false);
    }

    public void requestStickers(OnlineStickerCallback callback, boolean forceUpdate) {
        // Stored before the loading check, so a call made while a request is running swaps in the
        // new listener, and that listener receives the pending result.
        this.callback = callback;
        if (loading) {
            return;
        }
        loading = true;

        CacheControl cacheControl;

        if (forceUpdate) {
            cacheControl = CacheControl.FORCE_NETWORK;
        } else {
            CacheControl.Builder builder = new CacheControl.Builder();
            // Lets OkHttp answer from its cache with a response up to 24 hours past its freshness,
            // so most opens need no download.
            builder.maxStale(24, TimeUnit.HOURS);
            cacheControl = builder.build();
        }

        Request.Builder builder = new Request.Builder();
        builder.url("http://www.stickers.example/alphaCamera/onlinePacks/config_child.json");
        builder.cacheControl(cacheControl);

        Request request = builder.build();
        Call call = StickerApp.getHttpClient().newCall(request);
        // The callbacks below run on an OkHttp worker thread, not the main thread, so listeners
        // must switch threads before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener can get onError and then onStickersLoaded from the asset fallback,
                // so an error here is not final.
                if (OnlineStickerListManager.this.callback != null) OnlineStickerListManager.this.callback.onError();
                loading = false;

                if (e != null) e.printStackTrace();

                // Fall back to the config bundled in the assets
                try (InputStreamReader reader = new InputStreamReader(StickerApp.getInstance().getAssets().open("config.json"))) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<OnlineStickerPack>>() {
                    }.getType();
                    List<OnlineStickerPack> stickers = gson.fromJson(reader, type);
                    if (stickers != null && stickers.size() > 0) {
                        if (OnlineStickerListManager.this.callback != null) OnlineStickerListManager.this.callback.onStickersLoaded(stickers);
                    }
                } catch (Exception h) {
                    h.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        // Thrown into the catch below so that a non-2xx status reports onError,
                        // the same as a read or parse failure.
                        throw new IOException("Unexpected code " + response);
                    }

                    // A null cacheResponse means the body came from the network; this branch
                    // delivers even a null list and records an event in two analytics trackers.
                    if (response.cacheResponse() == null) {
                        String body = response.body().string();
                        List<OnlineStickerPack> stickers = parseStickers(body);
                        if (OnlineStickerListManager.this.callback != null) OnlineStickerListManager.this.callback.onStickersLoaded(stickers);

                        // log it
                        try {
                            Analytics.trackEvent("asyncOnlineStickers");
                            AppEventsLogger logger = AppEventsLogger.newLogger(StickerApp.getInstance());
                            logger.logEvent("asyncOnlineStickers");
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    } else {
                        String body = response.body().string();
                        List<OnlineStickerPack> stickers = parseStickers(body);
                        // Cached data is delivered only when it is non-empty, so a bad cached body
                        // produces no callback at all.
                        if (stickers != null && stickers.size() > 0) {
                            if (OnlineStickerListManager.this.callback != null) OnlineStickerListManager.this.callback.onStickersLoaded(stickers);
                        }
                    }

                    if (response.body() != null) response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (OnlineStickerListManager.this.callback != null) OnlineStickerListManager.this.callback.onError();
                }
                // Reset after both success and a caught failure so the next request is accepted.
                loading = false;
            }
        });
    }

    public void detach() {
        this.callback = null;
    }

    public interface OnlineStickerCallback {
        void onStickersLoaded(List<OnlineStickerPack> stickers);
        void onError();
    }
}
