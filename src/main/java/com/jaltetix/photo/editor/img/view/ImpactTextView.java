package com.jaltetix.photo.editor.img.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * Icon-and-label menu item of the editors.
 */
public class ImpactTextView extends AppCompatTextView {

    public ImpactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints every compound drawable with the colour resource; the text colour is left to the caller.
     */
    public void setTextViewDrawableColor(@ColorRes int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
