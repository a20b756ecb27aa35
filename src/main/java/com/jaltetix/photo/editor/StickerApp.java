package com.jaltetix.photo.editor;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.g;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.jaltetix.photo.editor.ad.AdNativeManager;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.tencent.mmkv.MMKV;

import d.b0;
import d.g0;
import d.h;
import d.z;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Holds the single Application instance and the shared HTTP client. Both are static and stay null
 * until onCreate has run.
 */
public class StickerApp extends Application {
    private static StickerApp instance;
    private static b0 httpClient;

    public static StickerApp getInstance() {
        return instance;
    }

    public static b0 getHttpClient() {
        return httpClient;
    }

    /**
     * The only place httpClient is assigned, so getHttpClient() returns null until this has run.
     */
    private void initCache(String cacheName) {
        b0.b_2 builder = new b0.b_2();
        // Size argument is 10 * 1024 * 1024 = 10,485,760 bytes, kept under a subfolder of the app
        // cache directory.
        h cache = new h(new File(getCacheDir(), cacheName), 10 * 1024 * 1024);
        builder.c(cache);
        builder.d(10, TimeUnit.SECONDS);
        builder.e(10, TimeUnit.SECONDS);
        builder.a(new ErrorWrappingInterceptor());
        httpClient = builder.b();
    }

    // Rethrows any non-IO failure from the chain as an IOException
    private static class ErrorWrappingInterceptor implements z {

        @Override
        public g0 a(a_2 chain) throws IOException {
            try {
                g0 response = chain.c(chain.e());
                return response;
            } catch (Throwable t) {
                // Precise rethrow lets this compile, because the try body only throws IOException
                // or unchecked types. IOExceptions pass through unchanged.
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
        // Must come before the next line, which reads getInstance().
        instance = this;
        c.d.a.b_2.t(getInstance(), "YOUR_APP_CENTER_SECRET", Analytics.class, Crashes.class);
        g.A(this);
        AudienceNetworkAds.initialize(this);

        initCache("httpCache");
        MMKV.j(this);
        // 1000 * 60 * 4 = 240,000 ms, i.e. four minutes.
        InterstitialAdManager.getInstance().setConfig(this,1000 * 60 * 4);
        AdNativeManager.getInstance().init(getApplicationContext());
        com.facebook.appevents.g.a(this);

        Analytics.O(true);
        Crashes.b0(true);

        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void a(InitializationStatus initializationStatus) {
                        String message = "onInitializationComplete: " + initializationStatus.toString();
                    }
                });
    }


}
