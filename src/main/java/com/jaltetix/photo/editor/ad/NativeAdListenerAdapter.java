/*
 * Gives empty defaults for both NativeAdListener callbacks, so subclasses override only what they
 * need.
 */
package com.jaltetix.photo.editor.ad;

import com.google.android.gms.ads.nativead.NativeAd;

public abstract class NativeAdListenerAdapter implements NativeAdListener {

    @Override
    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
    }

    @Override
    public void onNativeAdFailed() {

    }
}
