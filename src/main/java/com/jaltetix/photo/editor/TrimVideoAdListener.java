/*
 * Interstitial listener for TrimVideoActivity: on close it unregisters from the shared manager
 * under the activity's ad unit id and finishes the activity.
 */
package com.jaltetix.photo.editor;

import com.jaltetix.photo.editor.ad.InterstitialAdListenerAdapter;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;

class TrimVideoAdListener extends InterstitialAdListenerAdapter {

    final TrimVideoActivity activity;

    TrimVideoAdListener(TrimVideoActivity trimVideoActivity) {
        activity = trimVideoActivity;
    }

    @Override
    public void onAdClosed(boolean rewardVerify) {
        InterstitialAdManager.getInstance().removeListener(activity.adUnitId);
        activity.finish();
    }
}
