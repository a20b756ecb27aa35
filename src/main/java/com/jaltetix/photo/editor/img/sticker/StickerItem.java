package com.jaltetix.photo.editor.img.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.util.DensityUtil;

/**
 * A bitmap sticker over the photo, the bitmap counterpart of TextSticker. Its state is the
 * unrotated box and the rotation; the matrix, the transformed bounds and the handles follow from
 * them.
 */
public class StickerItem {
    /**
     * Smallest width, as a share of the width the sticker was placed with.
     */
    private static final float MIN_SCALE = 0.15f;

    public Bitmap bitmap;
    /**
     * Bitmap pixels to view pixels.
     */
    public Matrix matrix = new Matrix();
    /**
     * View-space bounding box of the transformed sticker.
     */
    public RectF dstRect = new RectF();

    RectF bounds;
    float rotation;
    boolean selected;
    private float baseWidth;
    private int handleRadius;
    private int borderPadding;
    private RectF borderRect = new RectF();
    // Handles at the unrotated corners (drawn on a rotated canvas) and, for hit tests, the same
    // rectangles turned onto the rotated corners.
    private RectF deleteRect = new RectF();
    private RectF rotateRect = new RectF();
    RectF deleteHitRect = new RectF();
    RectF rotateHitRect = new RectF();
    private Bitmap deleteIcon;
    private Bitmap rotateIcon;
    private Paint paint = new Paint();
    private Paint borderPaint = new Paint();

    public StickerItem(Context context) {
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_del);
        rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate);
        handleRadius = DensityUtil.dpToPx(context, 14);
        borderPadding = DensityUtil.dpToPx(context, 8);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(DensityUtil.dpToPxFloat(context, 0.75f));
    }

    /**
     * Centres the bitmap in the view at most half the view wide, keeping its aspect ratio.
     */
    public void init(Bitmap bitmap, View view) {
        this.bitmap = bitmap;
        int width = Math.min(bitmap.getWidth(), view.getWidth() >> 1);
        float height = (float) width * bitmap.getHeight() / bitmap.getWidth();
        float left = (view.getWidth() - width) / 2f;
        float top = (view.getHeight() - height) / 2f;
        bounds = new RectF(left, top, left + width, top + height);
        baseWidth = width;
        rotation = 0;
        update();
    }

    private void update() {
        float scale = bounds.width() / bitmap.getWidth();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left, bounds.top);
        matrix.postRotate(rotation, cx, cy);
        dstRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(dstRect);

        borderRect.set(bounds);
        borderRect.inset(-borderPadding, -borderPadding);
        deleteRect.set(borderRect.left - handleRadius, borderRect.top - handleRadius,
                borderRect.left + handleRadius, borderRect.top + handleRadius);
        rotateRect.set(borderRect.right - handleRadius, borderRect.bottom - handleRadius,
                borderRect.right + handleRadius, borderRect.bottom + handleRadius);
        deleteHitRect.set(deleteRect);
        rotateHitRect.set(rotateRect);
        StickerGeometry.rotateAroundPoint(deleteHitRect, cx, cy, rotation);
        StickerGeometry.rotateAroundPoint(rotateHitRect, cx, cy, rotation);
    }

    /**
     * Whether (x, y) in view coordinates falls on the rotated sticker.
     */
    public boolean contains(float x, float y) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        inverse.setRotate(-rotation, bounds.centerX(), bounds.centerY());
        inverse.mapPoints(point);
        return bounds.contains(point[0], point[1]);
    }

    public void translate(float dx, float dy) {
        bounds.offset(dx, dy);
        update();
    }

    /**
     * The rotate handle moved by (dx, dy): the sticker scales by the change of the handle's
     * distance from the centre (not below MIN_SCALE) and turns by the change of its angle.
     */
    public void scaleAndRotate(float dx, float dy) {
        float ox = rotateHitRect.centerX() - bounds.centerX();
        float oy = rotateHitRect.centerY() - bounds.centerY();
        float nx = ox + dx;
        float ny = oy + dy;
        float scale = (float) (Math.hypot(nx, ny) / Math.hypot(ox, oy));
        if (bounds.width() * scale >= baseWidth * MIN_SCALE) {
            StickerGeometry.scaleRect(bounds, scale);
        }
        rotation += (float) Math.toDegrees(Math.atan2(ny, nx) - Math.atan2(oy, ox));
        update();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
        if (selected) {
            canvas.save();
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            canvas.drawRect(borderRect, borderPaint);
            canvas.drawBitmap(deleteIcon, null, deleteRect, null);
            canvas.drawBitmap(rotateIcon, null, rotateRect, null);
            canvas.restore();
        }
    }
}
