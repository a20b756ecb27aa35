/*
 * Shows a native ad as a compact banner inside a frame layout. It starts with a randomly styled
 * loading spinner. bindNativeAd replaces the spinner with the banner layout, fills headline, body,
 * call-to-action and icon, and then hands the ad to NativeAdView. Unlike NativeAdLayout, it sets
 * no media view and catches nothing, so any failure while binding reaches the caller.
 */
package com.jaltetix.photo.editor.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jaltetix.photo.editor.ad.AdMarker;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.databinding.AdStyleable;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Random;

public class NativeBannerLayout extends FrameLayout {

    private NativeAd nativeBannerAd;


    private AVLoadingIndicatorView loadingView;

    /**
     * The pick in initLoadingView treats the two "BallClipRotatePulseIndicator" entries as
     * separate choices.
     */
    private static final String[] indicatorNames = {
            "SquareSpinIndicator",
            "LineScalePulseOutRapidIndicator",
            "BallClipRotatePulseIndicator",
            "BallSpinFadeLoaderIndicator",
            "PacmanIndicator",
            "BallClipRotatePulseIndicator",
            "LineScalePartyIndicator"
    };

    /**
     * This container is not made clickable.
     */
    public NativeBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        @SuppressLint("CustomViewStyleable") TypedArray typedArray = context.obtainStyledAttributes(attrs, AdStyleable.AdViewStyle);
        typedArray.recycle();
        initLoadingView();
    }

    private void initLoadingView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_loading, this, true);
        loadingView = findViewById(R.id.ad_loading_view);
        if (loadingView != null) {
            Random random = new Random();
            int nextIndex = random.nextInt(indicatorNames.length);
            loadingView.setIndicator(indicatorNames[nextIndex]);
        }
    }

    /**
     * reset runs first so only the new banner's views remain before the lookups below.
     */
    public void bindNativeAd(NativeAd ad) {
        reset();
        nativeBannerAd = ad;

        LayoutInflater.from(getContext()).inflate(R.layout.ad_admob_banner_one, this, true);
        NativeAdView unifiedNativeAdView = findViewById(R.id.una_adview);
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.tv_ad_title));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.tv_ad_detail));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.tv_ad_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.iv_ad_icon));

        // Set other ad assets.
        View adHead = unifiedNativeAdView.getHeadlineView();
        if (adHead != null && !TextUtils.isEmpty(nativeBannerAd.getHeadline())) {
            ((TextView) adHead).setText(nativeBannerAd.getHeadline());
        }

        // Unlike the headline, the body text is set even when getBody() is null.
        if (unifiedNativeAdView.getBodyView() != null) {
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeBannerAd.getBody());
        }

        // Set even when the ad has no call-to-action text.
        TextView adAction = (TextView) unifiedNativeAdView.getCallToActionView();
        adAction.setText(nativeBannerAd.getCallToAction());

        NativeAd.Image icon = nativeBannerAd.getIcon();
        if (icon != null) {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
        }

        // Hands the ad over only after all asset views are filled.
        unifiedNativeAdView.setNativeAd(nativeBannerAd);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The spinner is hidden and dropped before the children are removed; it is not restored
     * afterwards.
     */
    public void reset() {
        if (nativeBannerAd != null) {
            nativeBannerAd = null;
        }
        if (loadingView != null) {
            loadingView.hide();
            loadingView = null;
        }
        removeAllViews();
    }

    public void setListener(AdMarker listener) {
    }

    /**
     * Null before the first bind and after reset.
     */
    public NativeAd getNativeBannerAd() {
        return nativeBannerAd;
    }

}
