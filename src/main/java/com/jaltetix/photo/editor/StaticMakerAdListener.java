/*
 * Interstitial listener for StaticMakerActivity: when the ad closes, it unregisters from the
 * shared manager under the activity's ad unit id, then finishes the activity.
 */
package com.jaltetix.photo.editor;

import com.jaltetix.photo.editor.ad.InterstitialAdListenerAdapter;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;

class StaticMakerAdListener extends InterstitialAdListenerAdapter {

    final StaticMakerActivity activity;

    StaticMakerAdListener(StaticMakerActivity staticMakerActivity) {
        activity = staticMakerActivity;
    }

    @Override
    public void onAdClosed(boolean rewardVerify) {
        InterstitialAdManager.getInstance().removeListener(activity.adUnitId);
        activity.finish();
    }

}
