package com.jaltetix.photo.editor.ad;

/**
 * Callbacks for InterstitialAdManager. Each id has one registered listener at a time.
 */
public interface InterstitialAdListener {

    void onAdLoaded();

    void onAdOpened();

    /**
     * False when show was asked with no loaded ad or the loaded ad failed to show; true when the
     * shown ad was dismissed.
     */
    void onAdClosed(boolean shown);

    void onAdFailed();
}
