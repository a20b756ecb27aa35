/*
 * Receives a loaded native ad or a failure from AdNativeManager.
 */
package com.jaltetix.photo.editor.ad;

import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdListener {

    void onNativeAdLoaded(NativeAd unifiedNativeAd);

    void onNativeAdFailed();
}
