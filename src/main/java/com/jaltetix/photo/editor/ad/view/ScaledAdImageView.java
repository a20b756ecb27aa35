/*
 * Sizes an image view so its height is derived from its width alone.
 */
package com.jaltetix.photo.editor.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Measures to the given width with a fixed 1.91:1 aspect ratio.
 */
public class ScaledAdImageView extends AppCompatImageView {
    public ScaledAdImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes only from the width, e.g. 1080 gives (int)(1080 / 1.91) = 565. The parent's
        // height and both spec modes are ignored, and each dimension is forced EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (width / 1.91F), MeasureSpec.EXACTLY));
    }


}
