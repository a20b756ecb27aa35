/*
 * Caps the height by swapping the parent's height spec for an AT_MOST spec of maxHeight.
 */
package com.jaltetix.photo.editor.img.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose height is capped at maxHeight pixels; 0 or less means no cap.
 */
public class StickerRecyclerView extends RecyclerView {
    private int maxHeight;

    public StickerRecyclerView(Context context) {
        super(context);
    }

    public StickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's spec is replaced, not combined: a cap of 400 under an exact 600
            // measures at most 400, and a parent limit under 400 is ignored.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
