/*
 * Hosts a native ad inside a frame layout. The layout first shows a loading spinner in a randomly
 * chosen style. bindNativeAd clears that, inflates the ad layout and copies headline, body,
 * call-to-action, icon and media from the NativeAd into the registered asset views. It hands the
 * ad to NativeAdView last. Any exception during binding is printed, and the layout keeps whatever
 * was inflated by then.
 */
package com.jaltetix.photo.editor.ad.view;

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

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.databinding.AdStyleable;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Random;

public class NativeAdLayout extends FrameLayout {

    private NativeAd nativeAd;

    private AVLoadingIndicatorView loadingView;

    private MediaView mediaView;

    /**
     * "BallClipRotatePulseIndicator" appears twice, so the random pick lands on it two times in
     * seven.
     */
    String[] indicatorNames = {
            "SquareSpinIndicator",
            "LineScalePulseOutRapidIndicator",
            "BallClipRotatePulseIndicator",
            "BallSpinFadeLoaderIndicator",
            "PacmanIndicator",
            "BallClipRotatePulseIndicator",
            "LineScalePartyIndicator"
    };
    /**
     * There is one entry, and bindNativeAd always inflates index 0.
     */
    private static final int[] layoutIds = {
            R.layout.ad_admob_layout_thirteen
    };

    public NativeAdLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AdStyleable.AdViewStyle);
        typedArray.recycle();
        // Being clickable, the container consumes taps inside its bounds.
        setClickable(true);
        initLoadingView();
    }


    private void initLoadingView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_native_layout_loading, this, true);
        loadingView = findViewById(R.id.ad_loading_view);

        if (loadingView != null) {
            Random random = new Random();
            // nextInt(7) yields 0 to 6, so every index of the array is reachable.
            int nextIndex = random.nextInt(indicatorNames.length);
            loadingView.setIndicator(indicatorNames[nextIndex]);
        }
    }

    public void bindNativeAd(NativeAd ad) {
        // Removes the spinner and any earlier ad, so repeated binds do not stack layouts.
        reset();
        nativeAd = ad;
        try {
            LayoutInflater.from(getContext()).inflate(layoutIds[0], this, true);
            // Found through this container, which holds only the layout just inflated because
            // reset emptied it.
            NativeAdView unifiedNativeAdView = findViewById(R.id.una_adview);
            // Set the media view.
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.tv_ad_title));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.tv_ad_detail));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.tv_ad_action));
            unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.iv_ad_icon));
            mediaView = unifiedNativeAdView.findViewById(R.id.ad_gms_media);
            unifiedNativeAdView.setMediaView(mediaView);

            // Set other ad assets.
            View adHead = unifiedNativeAdView.getHeadlineView();
            // The headline text is set only for a non-empty getHeadline(); otherwise the layout's own text
            // remains.
            if (adHead != null && !TextUtils.isEmpty(nativeAd.getHeadline())) {
                ((TextView) adHead).setText(nativeAd.getHeadline());
            }

            // The body is set only when the ad has one; otherwise the layout's text stays.
            if (unifiedNativeAdView.getBodyView() != null && nativeAd.getBody() != null) {
                ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
            }

            TextView adAction = (TextView) unifiedNativeAdView.getCallToActionView();
            // This assumes the layout provides the call-to-action view; if it does not, the
            // resulting exception ends in the catch below.
            adAction.setText(nativeAd.getCallToAction());

            mediaView.setMediaContent(nativeAd.getMediaContent());

            NativeAd.Image icon = nativeAd.getIcon();
            if (icon != null) {
                ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            }

            // Called after every asset view is registered and filled.
            unifiedNativeAdView.setNativeAd(nativeAd);
            // A repeat count of 4 gives five sweeps of the shimmer.
            if (adAction instanceof ShimmerView) {
                ((ShimmerView) adAction).setRepeatCount(4);
                ((ShimmerView) adAction).startShimmer();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The spinner is not inflated again, so after reset the layout stays empty until the next bind
     * adds an ad.
     */
    public void reset() {
        removeAllViews();
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        nativeAd = null;


        loadingView = null;

        mediaView = null;

    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
