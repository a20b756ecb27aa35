/*
 * Interstitial ad listener that, when the ad closes, unregisters the listener held for one fixed
 * ad unit id string, not the activity's own id.
 */
package com.jaltetix.photo.editor;

import com.jaltetix.photo.editor.ad.InterstitialAdListenerAdapter;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;

class MainAdDismissCallback extends InterstitialAdListenerAdapter {
    final MainActivity activity;

    MainAdDismissCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed(boolean rewarded) {
        InterstitialAdManager.getInstance().removeListener("YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID");
    }
}
