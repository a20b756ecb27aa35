/*
 * Interstitial ad listener that, when the ad closes, unregisters whatever listener the ad manager
 * holds for the owning sticker activity's ad unit id.
 */
package com.jaltetix.photo.editor;

import com.jaltetix.photo.editor.ad.InterstitialAdListenerAdapter;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;

class BaseAdDismissCallback extends InterstitialAdListenerAdapter {
    final BaseStickerActivity activity;

    BaseAdDismissCallback(BaseStickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed(boolean rewarded) {
        InterstitialAdManager.getInstance().removeListener(activity.adUnitId);
    }
}
