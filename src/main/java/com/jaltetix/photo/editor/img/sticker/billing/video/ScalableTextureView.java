package com.jaltetix.photo.editor.img.sticker.billing.video;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that scales its content (of contentWidth x contentHeight) into the view the way
 * its ScaleType says. A TextureView stretches the content to the view by default; the transform
 * set here undoes that stretch.
 */
public abstract class ScalableTextureView extends TextureView {

    /**
     * The names equal the string values of the vpv_scaleType attribute (AdStyleable.VideoPlayerView).
     * CENTER_CROP, TOP and BOTTOM fill the view keeping the aspect ratio and crop what overflows,
     * keeping the centre, the top or the bottom; FILL stretches the content to the view.
     */
    public enum ScaleType {
        CENTER_CROP, TOP, BOTTOM, FILL
    }

    private ScaleType scaleType = ScaleType.CENTER_CROP;

    private int contentWidth;

    private int contentHeight;

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    /**
     * Nothing is done until both the view and the content have a size.
     */
    public void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || contentWidth == 0 || contentHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (scaleType != ScaleType.FILL) {
            // The content is first stretched to the view, so these factors are relative to the
            // view: e.g. 1920x1080 content in a 1080x1920 view scales by 1920 / 1080 and the width
            // becomes (1920 * 1.78) / 1080 = 3.16 view widths.
            float scale = Math.max(viewWidth / contentWidth, viewHeight / contentHeight);
            float scaleX = contentWidth * scale / viewWidth;
            float scaleY = contentHeight * scale / viewHeight;
            float pivotY;
            if (scaleType == ScaleType.TOP) {
                pivotY = 0;
            } else if (scaleType == ScaleType.BOTTOM) {
                pivotY = viewHeight;
            } else {
                pivotY = viewHeight / 2;
            }
            matrix.setScale(scaleX, scaleY, viewWidth / 2, pivotY);
        }
        setTransform(matrix);
    }
}
