/*
 * When the interstitial closes, this listener removes itself from the shared manager using
 * StickerFromGifActivity's ad unit id, then finishes that activity.
 */
package com.jaltetix.photo.editor;

import com.jaltetix.photo.editor.ad.InterstitialAdListenerAdapter;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;

class StickerFromGifAdListener extends InterstitialAdListenerAdapter {

    final StickerFromGifActivity activity;

    StickerFromGifAdListener(StickerFromGifActivity stickerFromGifActivity) {
        activity = stickerFromGifActivity;
    }

    @Override
    public void onAdClosed(boolean rewardVerify) {
        InterstitialAdManager.getInstance().removeListener(activity.adUnitId);
        activity.finish();
    }

}
