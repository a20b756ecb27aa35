/*
 * Previews perspective tilt and straightening by drawing the bitmap through one shared Matrix.
 * setMode chooses which of three progress values setProgress stores. setProgress then recomputes
 * rotation and cover scale, rebuilds the matrix with a horizontal applyTilt pass followed by a
 * vertical one, and invalidates. onDraw paints the bitmap through that matrix and darkens the view
 * outside a frame centred on the view.
 */
package com.jaltetix.photo.editor.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TiltView extends AppCompatImageView {
    /**
     * Converts each stored progress when it is used: straightenProgress becomes rotation degrees,
     * and the tilt progresses become the fraction that multiplies tiltDepth.
     */
    private float progressScale;
    /**
     * 位图
     */
    private Bitmap bitmap;
    /**
     * 纠正
     */
    private float rotation;
    /**
     * 缩放倍数
     */
    private float scaleFactor;
    /**
     * 变换矩阵
     */
    private Matrix transformMatrix;
    /**
     * 画笔 画位图
     */
    private Paint bitmapPaint;
    /**
     * 变换区域
     */
    private RectF originalRect;
    private RectF rotatedRect;
    /**
     * 边线画笔
     */
    private Paint strokePaint;
    /**
     * 倾斜角度
     */
    private float horizontalProgress;
    /**
     * Null until setMode receives 0, 1 or 2, and other codes leave it unchanged; setProgress
     * switches on it, and switching on a null enum throws NullPointerException.
     */
    private TiltMode mode;
    /**
     * 矩形深度
     */
    private int tiltDepth;
    /**
     * 镜头裁剪
     */
    private boolean cropDisabled;
    private float verticalProgress;
    private float straightenProgress;
    public TiltView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Does nothing until a live bitmap exists; originalRect is then built once from the view and
     * bitmap sizes at that moment and is not resized on later calls.
     */
    private void updateTransform() {
        if (bitmap != null && !bitmap.isRecycled() && transformMatrix != null) {
            rotation = straightenProgress * progressScale;
            if (originalRect == null) {
                // 以视图中心放置位图的区域
                originalRect = new RectF(getWidth() / 2f - bitmap.getWidth() / 2f,
                        getHeight() / 2f - bitmap.getHeight() / 2f,
                        getWidth() / 2f + bitmap.getWidth() / 2f,
                        getHeight() / 2f + bitmap.getHeight() / 2f);
                rotatedRect = new RectF();
            }
            transformMatrix.reset();
            rotatedRect.set(originalRect);
            transformMatrix.preRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            transformMatrix.mapRect(rotatedRect);

            // Takes the larger axis ratio of the rotated bounding box to the frame: a square
            // bitmap rotated 45° has a box √2 as wide and tall, giving about 1.414, which
            // applyTilt's preScale uses to enlarge the image so it still covers the square frame.
            scaleFactor = Math.max(Math.abs((rotatedRect.right - rotatedRect.left) / (originalRect.right - originalRect.left)),
                    Math.abs((rotatedRect.bottom - rotatedRect.top) / (originalRect.bottom - originalRect.top)));
            transformMatrix.postTranslate(getWidth() * 1f / 2f - bitmap.getWidth() * 1f / 2f,
                    getHeight() * 1f / 2f - bitmap.getHeight() * 1f / 2f);
        }
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
    }

    private void init() {
        initPaints();
        transformMatrix = new Matrix();
    }

    /**
     * The bitmap is drawn by onDraw through transformMatrix, not as the image view's drawable.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * 矩阵设置
     *
     * @param vertical
     */
    public void applyTilt(boolean vertical) {
        if (bitmap == null || bitmap.isRecycled() || transformMatrix == null) {
            return;
        }
        // The horizontal pass (false) replaces the matrix and the vertical pass (true) reads it
        // through mapPoints, so setProgress must call them in that order.
        float newProgress = vertical ? verticalProgress * progressScale : horizontalProgress * progressScale;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (vertical) {
            //图片原始位置
            float orig[] = new float[16];
            // Slots 0–7 hold the bitmap corners as x,y pairs, ordered so the first and fourth
            // points form the top edge for negative progress and the bottom edge otherwise;
            // mapPoints fills slots 8–15.
            if (newProgress < 0) {
                orig[0] = 0;
                orig[1] = 0;
                orig[2] = 0;
                orig[3] = h;
                orig[4] = w;
                orig[5] = h;
                orig[6] = w;
                orig[7] = 0;
                //预留
                orig[8] = 0;
                orig[9] = 0;
                orig[10] = 0;
                orig[11] = 0;

                orig[12] = 0;
                orig[13] = 0;
                orig[14] = 0;
                orig[15] = 0;
            } else {
                orig[0] = w;
                orig[1] = h;
                orig[2] = w;
                orig[3] = 0;
                orig [4] = 0;
                orig[5] = 0;
                orig[6] = 0;
                orig[7] = h;
                //预留
                orig[8] = 0;
                orig[9] = 0;
                orig[10] = 0;
                orig[11] = 0;

                orig[12] = 0;
                orig[13] = 0;
                orig[14] = 0;
                orig[15] = 0;
            }
            /**
             * 获取变换的新坐标
             */
            transformMatrix.mapPoints(orig, 8, orig, 0, 4);
            // Pushes that edge's two corners apart for either sign: with newProgress -0.2 and
            // tiltDepth 50 the offset is -10, so the top-left x moves 10 left and the top-right x
            // moves 10 right.
            float offset = newProgress * tiltDepth;
            orig[8] += offset;
            orig[14] -= offset;
            // Maps the plain corners onto the warped, shifted ones, so the replaced matrix keeps
            // the horizontal warp that mapPoints captured.
            transformMatrix.setPolyToPoly(orig, 0, orig, 8, 4);
        } else {
            // Only the magnitude sets the amount, and the sign picks the side: negative shortens
            // the source quad's left edge and positive its right, and mapping that shorter edge
            // onto the full-height rectangle stretches the bitmap's edge taller.
            float offset = Math.abs(newProgress) * tiltDepth;
            float[] orig;
            float[] dst;
            if (newProgress < 0) {
                orig = new float[]{
                        //左上
                        0, 0 + offset,
                        w, 0,
                        w, h,
                        0, h - offset
                };
                dst = new float[]{
                        0, 0,
                        w, 0,
                        w, h,
                        0, h
                };
            } else {
                orig = new float[]{
                        w, h - offset,
                        0, h,
                        0, 0,
                        w, 0 + offset
                };
                dst = new float[]{
                        w, h,
                        0, h,
                        0, 0,
                        w, 0
                };
            }
            // Point order differs between the branches, but each source corner pairs with its
            // destination; an offset of 0 yields identity, and any earlier matrix contents are
            // discarded.
            transformMatrix.setPolyToPoly(orig, 0, dst, 0, orig.length / 2);
        }

        // Pre-operations act first on bitmap coordinates, so each point is scaled about the bitmap
        // centre, then rotated, then warped, then, unless cropDisabled, translated to the view
        // centre.
        if (vertical) {
            //旋转
            transformMatrix.preRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            //缩放
            transformMatrix.preScale(scaleFactor, scaleFactor, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            //移到视图中心
            if (!cropDisabled) {
                transformMatrix.postTranslate(getWidth() / 2f - bitmap.getWidth() / 2f, getHeight() / 2f - bitmap.getHeight() / 2f);
            }
        }
    }
    public float getHorizontalProgress() {
        return horizontalProgress;
    }
    public float getStraightenProgress() {
        return straightenProgress;
    }

    public float getVerticalProgress() {
        return verticalProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null && !this.isInEditMode() && bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            if (transformMatrix != null) {
                // setMatrix replaces the canvas matrix instead of concatenating onto it; the
                // surrounding save/restore puts the previous matrix back before the mask is drawn.
                canvas.setMatrix(transformMatrix);
            }
            //绘制位图 左上角
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.restore();
            //遮盖区域以外的部分
            canvas.save();
            if (originalRect != null && !cropDisabled) {
                // DIFFERENCE removes the frame from the clip and the second call limits it to the
                // view, so drawColor fills only the border around the frame.
                canvas.clipRect(originalRect, Region.Op.DIFFERENCE);
                canvas.clipRect(0, 0, getWidth(), getHeight());
                canvas.drawColor(Color.parseColor("#0d0d0d"));
            }
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layouts that happen before a bitmap is set leave originalRect null, so a later layout or
        // setProgress call builds it.
        if (originalRect == null) {
            updateTransform();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setMode(int tiltPreviewType) {
        switch (tiltPreviewType) {
            case 0:
                mode = TiltMode.HORIZONTAL;
                break;
            case 1:
                mode = TiltMode.VERTICAL;
                break;
            case 2:
                mode = TiltMode.STRAIGHTEN;
                break;
        }
    }

    /**
     * Only the current mode's value changes, but all three are reapplied because the matrix is
     * rebuilt from reset each time.
     */
    public void setProgress(float value) {
        switch (mode) {
            case HORIZONTAL:
                horizontalProgress = value;
                break;
            case VERTICAL:
                verticalProgress = value;
                break;
            case STRAIGHTEN:
                straightenProgress = value;
                break;
        }
        updateTransform();
        applyTilt(false);
        applyTilt(true);
        invalidate();
    }

    public enum TiltMode {
        HORIZONTAL,
        VERTICAL,
        STRAIGHTEN
    }
}
