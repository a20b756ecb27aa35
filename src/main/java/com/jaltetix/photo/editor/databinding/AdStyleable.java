package com.jaltetix.photo.editor.databinding;

import com.jaltetix.photo.editor.collage.maker.R;

/**
 * The styleable arrays the ad views and the billing video read their XML attributes through.
 */
public final class AdStyleable {

    // Obtained and recycled by NativeAdLayout and NativeBannerLayout; no index is read.
    public static final int[] AdViewStyle = R.styleable.AdViewStyle;

    // Index 0 is vpv_scaleType, a string holding a ScalableTextureView.ScaleType name.
    public static final int[] VideoPlayerView = R.styleable.VideoPlayerView;

    private AdStyleable() {
    }
}
