package com.jaltetix.photo.editor.ad;

/**
 * Callbacks for InterstitialAdManager. Each id has one registered listener at a time.
 */
public interface InterstitialAdListener {

    void onAdLoaded();

    void onAdOpened();

    /**
     * False when show was asked with no loaded ad; true from the full-screen callback.
     */
    void onAdClosed(boolean requestLoadSuccess);

    void onAdFailed();
}
