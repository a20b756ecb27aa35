// Stand-in for AVLoadingIndicatorView (com.wang.avi): a small View drawing a few of its spinner styles.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final int PULSE = 0;
    private static final int SPIN_DOTS = 1;
    private static final int ARCS = 2;
    private static final int LINES = 3;
    private static final int PACMAN = 4;
    private static final int SQUARE = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The library's default indicator is BallPulseIndicator.
     */
    private int style = PULSE;

    /**
     * Ignores XML attributes such as indicatorName and indicatorColor, which the library reads;
     * here it always starts white with the pulse style.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /**
     * Takes the simple or full class name of one of the library's indicators; an unknown name
     * keeps the current style.
     */
    public void setIndicator(String indicatorName) {
        // Knows only a few names, in any package; the library loads the named indicator class by
        // reflection.
        String name = indicatorName.substring(indicatorName.lastIndexOf('.') + 1);
        if (name.equals("BallPulseIndicator")) {
            style = PULSE;
        } else if (name.equals("BallSpinFadeLoaderIndicator")) {
            style = SPIN_DOTS;
        } else if (name.startsWith("BallClipRotate")) {
            style = ARCS;
        } else if (name.startsWith("LineScale")) {
            style = LINES;
        } else if (name.equals("PacmanIndicator")) {
            style = PACMAN;
        } else if (name.equals("SquareSpinIndicator")) {
            style = SQUARE;
        }
        invalidate();
    }

    public void smoothToShow() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200);
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
            }
        });
    }

    public void hide() {
        // Hides at once; the library's hide() can wait until the indicator has been shown for a
        // minimum time.
        animate().cancel();
        setVisibility(GONE);
        setAlpha(1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed 48dp size; the library bounds it by its min and max width and height attributes.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Draws the frame for the current time and asks for the next one; a view that is not shown is
     * not drawn, so the animation stops with it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        // Phase of a one-second cycle, 0..1.
        float t = SystemClock.uptimeMillis() % 1000 / 1000f;
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        // Rough look-alikes on one shared one-second cycle, not the library's own indicator
        // drawings.
        switch (style) {
            case SPIN_DOTS:
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    paint.setAlpha((int) (255 * (0.3f + 0.7f * ((i / 8f + 1 - t) % 1))));
                    canvas.drawCircle(cx + (float) Math.cos(angle) * size * 0.4f, cy + (float) Math.sin(angle) * size * 0.4f, size * 0.08f, paint);
                }
                break;
            case ARCS:
                canvas.drawCircle(cx, cy, size * (0.1f + 0.1f * (float) Math.abs(Math.sin(Math.PI * t))), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(size * 0.06f);
                rect.set(cx - size * 0.4f, cy - size * 0.4f, cx + size * 0.4f, cy + size * 0.4f);
                canvas.drawArc(rect, 360 * t, 90, false, paint);
                canvas.drawArc(rect, 360 * t + 180, 90, false, paint);
                break;
            case LINES:
                for (int i = 0; i < 5; i++) {
                    float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * (t + i * 0.2f)));
                    float x = cx + (i - 2) * size * 0.2f;
                    rect.set(x - size * 0.05f, cy - size * 0.4f * scale, x + size * 0.05f, cy + size * 0.4f * scale);
                    canvas.drawRoundRect(rect, size * 0.05f, size * 0.05f, paint);
                }
                break;
            case PACMAN:
                float mouth = 45 * (float) Math.abs(Math.sin(Math.PI * t));
                rect.set(cx - size * 0.4f, cy - size * 0.4f, cx + size * 0.4f, cy + size * 0.4f);
                canvas.drawArc(rect, mouth, 360 - 2 * mouth, true, paint);
                break;
            case SQUARE:
                canvas.save();
                canvas.rotate(180 * t, cx, cy);
                canvas.drawRect(cx - size * 0.3f, cy - size * 0.3f, cx + size * 0.3f, cy + size * 0.3f, paint);
                canvas.restore();
                break;
            default:
                for (int i = 0; i < 3; i++) {
                    float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * (t + i * 0.25f)));
                    canvas.drawCircle(cx + (i - 1) * size * 0.33f, cy, size * 0.13f * scale, paint);
                }
                break;
        }
        postInvalidateOnAnimation();
    }
}
