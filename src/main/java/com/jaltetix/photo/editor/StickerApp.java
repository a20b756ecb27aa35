/*
 * Sets up process-wide state when the app starts: onCreate stores the Application in a static
 * field, builds one shared OkHttpClient, and starts the analytics, crash reporting, ad and MMKV
 * storage libraries. Other code reaches the instance and the client through the static getters,
 * which return null until onCreate has run.
 */
package com.jaltetix.photo.editor;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.jaltetix.photo.editor.ad.AdNativeManager;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.tencent.mmkv.MMKV;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.Interceptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import com.microsoft.appcenter.AppCenter;
import com.facebook.appevents.AppEventsLogger;

public class StickerApp extends Application {
    private static StickerApp instance;
    private static OkHttpClient httpClient;

    public static StickerApp getInstance() {
        return instance;
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Builds the shared client with a disk cache in a subdirectory of the app cache dir, capped at
     * 10 * 1024 * 1024 = 10,485,760 bytes, and 10-second connect and read timeouts. Calling it
     * again replaces httpClient with a new client.
     */
    private void initCache(String cacheName) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Cache cache = new Cache(new File(getCacheDir(), cacheName), 10 * 1024 * 1024);
        builder.cache(cache);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.addInterceptor(new ErrorWrappingInterceptor());
        httpClient = builder.build();
    }

    // Rethrows any non-IO failure from the chain as an IOException
    private static class ErrorWrappingInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                return chain.proceed(chain.request());
            } catch (Throwable t) {
                if (t instanceof IOException) {
                    throw t;
                }
                throw new IOException(t);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getInstance() in the AppCenter.start call below
        // already returns this object.
        instance = this;
        AppCenter.start(getInstance(), "YOUR_APP_CENTER_SECRET", Analytics.class, Crashes.class);
        FacebookSdk.sdkInitialize(this);
        AudienceNetworkAds.initialize(this);

        initCache("httpCache");
        MMKV.initialize(this);
        // The second argument is 1000 * 60 * 4 = 240,000 ms, four minutes. The ad managers are set
        // up after MMKV.initialize, which MMKV needs before any of its instances are used.
        InterstitialAdManager.getInstance().setConfig(this,1000 * 60 * 4);
        AdNativeManager.getInstance().init(getApplicationContext());
        AppEventsLogger.activateApp(this);

        Analytics.setEnabled(true);
        Crashes.setEnabled(true);

        // The completion listener does nothing, so no code here waits for the ad SDK to finish
        // starting.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
    }


}
