/*
 * Implements every InterstitialAdListener callback as empty, so subclasses override only the
 * events they need.
 */
package com.jaltetix.photo.editor.ad;

public abstract class InterstitialAdListenerAdapter implements InterstitialAdListener {

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed(boolean shown) {

    }

    @Override
    public void onAdFailed() {

    }
}
