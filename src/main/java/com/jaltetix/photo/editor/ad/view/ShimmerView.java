/*
 * A button that, after startShimmer, slides a translucent white band across itself from left to
 * right. onSizeChanged scales the band to the view height and builds a full-size ALPHA_8 mask. The
 * animator moves offsetX, and onDraw composites band and mask on a separate layer. Nothing draws
 * until a size within limits has created the mask. The press state chooses the blend mode at each
 * repeat: CLEAR hides the band and SRC_IN shows it.
 */
package com.jaltetix.photo.editor.ad.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import com.jaltetix.photo.editor.util.DensityUtil;

/**
 * Text view that sweeps a shimmer bitmap across its bounds.
 */
public class ShimmerView extends AppCompatButton {

    private PorterDuffXfermode xfermode;
    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    private Paint paint;
    /**
     * Set while an animator runs; it guards against a second start and gates the drawing in
     * onDraw.
     */
    private boolean animating;
    /**
     * Band width times two plus view width: the distance offsetX travels in one sweep.
     */
    private float shimmerWidth;
    private float offsetX;
    private int repeatCount;
    private boolean pressed;
    private ValueAnimator animator;

    /**
     * A call while a shimmer runs is ignored. Set the repeat count before calling.
     */
    public void startShimmer() {
        if (animating) {
            return;
        }
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // 0.31034482 × 3.2222223 is about 1, so in the first ~450 ms of each 1450 ms cycle
                // offsetX goes from -bandWidth to bandWidth + viewWidth. For example, with a 60 px
                // band on a 300 px view it moves from -60 to 360 and is then left off the right
                // edge.
                if (fraction < 0.31034482f) {
                    offsetX = -sourceBitmap.getWidth() + shimmerWidth * fraction * 3.2222223f;
                    invalidate();
                }
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag lets a later startShimmer begin again and stops onDraw from
                // compositing.
                animating = false;
                valueAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                if (animating) {
                    // The press is sampled only between cycles, so a touch during a sweep affects
                    // the next one.
                    xfermode = new PorterDuffXfermode(pressed ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_IN);
                } else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            animation.cancel();
                        }
                    });

                }
            }
        });
        // ValueAnimator plays repeatCount + 1 times; with the default 0 there is one sweep, and
        // with 4 there are five (~7250 ms).
        valueAnimator.setRepeatCount(repeatCount);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setDuration(1450).setInterpolator(new LinearInterpolator());
        animator = valueAnimator;
        valueAnimator.start();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null && animating) {
            // The separate layer limits the mask blend to the band, so the button text that super
            // drew is left alone.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(sourceBitmap, offsetX, 0, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            // Resetting the mode keeps the next frame's band draw a plain draw.
            paint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Shimmer sizes only up to the screen width and 100 dp high, e.g. h ≤ 300 px at density 3.
        // Outside that range the mask keeps its previous value, which is null at first.
        if (w > 0 && h > 0 && w <= metrics.widthPixels && h <= Math.round(metrics.density * 100)) {
            // This keeps the band's aspect ratio. A 90 x 120 band on a 150 px view gives sx 1.25
            // and a 112 x 150 band.
            float sx = (float) h / (float) sourceBitmap.getHeight();
            if (sx <= 5) {
                int targetWidth = (int) (sx * sourceBitmap.getWidth());
                // The scaled copy replaces the source, so a later resize scales from this copy.
                sourceBitmap = DensityUtil.scaleBitmap(sourceBitmap, targetWidth, h);
                shimmerWidth = sourceBitmap.getWidth()*2+w;
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
                // Create a canvas to draw on mask bitmap.
                Canvas maskCanvas = new Canvas(maskBitmap);
                // With a white paint over the whole rect, the mask covers the view fully.
                maskCanvas.drawRect(new RectF(0, 0, w, h), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A shimmer still running stops with the view, so the animator lets go of it.
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Read only when startShimmer builds the animator; later changes do not reach a running
     * shimmer.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public ShimmerView(Context context) {
        this(context, null);
    }

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shimmer is a translucent white band, 30 x 40 dp before onSizeChanged scales it. It
        // starts blended into the mask as when not pressed.
        sourceBitmap = Bitmap.createBitmap(DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 40), Bitmap.Config.ARGB_8888);
        sourceBitmap.eraseColor(0x80FFFFFF);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White is the colour the mask is filled with in onSizeChanged.
        paint.setColor(Color.WHITE);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }
}
