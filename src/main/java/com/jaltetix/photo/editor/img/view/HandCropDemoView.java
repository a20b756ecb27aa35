/*
 * Traces a looping outline step by step over a fixed three-second run. onSizeChanged scales the
 * loop to the view and wraps it in a PathMeasure. On the first non-zero size it starts a
 * ValueAnimator from 0 to 1. Each tick stores progress and invalidates, and onDraw draws the share
 * of the loop's length that progress gives, plus a dot at its tip. The listener is read when the
 * animation ends, so it can be set after the start.
 */
package com.jaltetix.photo.editor.img.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * The hand crop tutorial: once laid out, traces an outline round the middle of the picture with a
 * finger dot following it, then tells the listener.
 */
public class HandCropDemoView extends View {

    public interface OnFinishedListener {
        void onFinished();
    }

    private static final long DURATION_MS = 3000;

    /**
     * Reused each frame; it is reset first because getSegment adds to the path it is given.
     */
    private final Path traced = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] position = new float[2];
    /**
     * Null until the first non-zero size, and onDraw draws nothing until then.
     */
    private PathMeasure measure;
    private float progress;
    /**
     * Keeps the animation to one run; later size changes only rebuild the loop, and the running
     * animation goes on over the new one.
     */
    private boolean started;
    private OnFinishedListener listener;

    public HandCropDemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.WHITE);
        linePaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        pointerPaint.setColor(0xCCFFFFFF);
        pointerPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    public void setListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero side gives no loop to trace, so the start waits for a real size.
        if (w == 0 || h == 0) return;
        // An uneven loop round the subject in the middle, as a finger would draw it
        Path path = new Path();
        path.moveTo(w * 0.5f, h * 0.12f);
        path.cubicTo(w * 0.78f, h * 0.1f, w * 0.9f, h * 0.38f, w * 0.84f, h * 0.56f);
        path.cubicTo(w * 0.8f, h * 0.78f, w * 0.64f, h * 0.9f, w * 0.46f, h * 0.88f);
        path.cubicTo(w * 0.24f, h * 0.86f, w * 0.12f, h * 0.68f, w * 0.16f, h * 0.46f);
        path.cubicTo(w * 0.2f, h * 0.22f, w * 0.34f, h * 0.13f, w * 0.5f, h * 0.12f);
        measure = new PathMeasure(path, false);
        if (!started) {
            started = true;
            start();
        }
    }

    private void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onFinished();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (measure == null) return;
        // With a loop of 800 px and progress 0.25, the first 200 px are drawn and the dot sits at
        // 200 px.
        float length = measure.getLength() * progress;
        traced.reset();
        measure.getSegment(0, length, traced, true);
        canvas.drawPath(traced, linePaint);
        measure.getPosTan(length, position, null);
        // The dot's radius is three stroke widths: at density 2 the stroke is 6 px, so the radius
        // is 18 px.
        canvas.drawCircle(position[0], position[1], linePaint.getStrokeWidth() * 3, pointerPaint);
    }
}
