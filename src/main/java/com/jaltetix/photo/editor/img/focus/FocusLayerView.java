/*
 * Draws the focus control over the image and turns touches into edits of a FocusFragment, which
 * holds the focus mode, the circle and linear data and the drag state. Circle mode draws a center
 * handle and two ellipses; linear mode draws the handle and two pairs of lines parallel to one
 * through the center, clipped to the view by computeIntersections. setTransform maps image
 * coordinates to view ones as image * scale + offset. setFragment must run before touches arrive,
 * as onTouchEvent reads the model without a null check; one finger hit-tests and drags through the
 * model, two fingers pinch-scale it.
 */
package com.jaltetix.photo.editor.img.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.jaltetix.photo.editor.fragment.FocusFragment;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.focus.FocusController.CircleData;
import com.jaltetix.photo.editor.img.focus.FocusController.FocusMode;
import com.jaltetix.photo.editor.img.focus.FocusController.LinearData;

public class FocusLayerView extends View {

    /**
     * Reused output of computeIntersections, holding the two ends of the segment to draw.
     */
    private PointF[] intersectionPoints;
    private Paint dashedPaint;
    private Paint thickDashedPaint;
    private Paint circleStrokePaint;
    private Paint bitmapPaint;
    private Path path;
    private RectF tempOval;
    private Paint circleInnerPaint;
    private Bitmap centerBitmap;
    private Bitmap pressedCenterBitmap;
    /**
     * One of the two handle bitmaps, chosen by setCenterPressed; its size sets the handle's draw
     * offset and getCenterPointRadius.
     */
    private Bitmap currentCenterBitmap;
    private int viewWidth = 0, viewHeight = 0;
    private float scale = 0; // image scale, determine the size of the foci
    private float offsetX = 0;
    private float offsetY = 0;
    ScaleGestureDetector scaleDetector;
    
    private FocusFragment model = null;
    
    private boolean fadedOut = false; // true while the focus control is faded out
    
    public FocusLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initPaints();
    }

    private void initPaints() {
        centerBitmap = ((BitmapDrawable) getResources()
                .getDrawable(R.drawable.btn_small_crop_scale)).getBitmap();
        pressedCenterBitmap = ((BitmapDrawable) getResources()
                .getDrawable(R.drawable.btn_small_crop_scale_p)).getBitmap();
        currentCenterBitmap = centerBitmap;
        
        bitmapPaint = new Paint();
        
        circleStrokePaint = new Paint();
        circleStrokePaint.setColor(0xffffffff);
        circleStrokePaint.setStrokeWidth(4);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        circleInnerPaint = new Paint();
        circleInnerPaint.setColor(0xffffffff);
        circleInnerPaint.setStrokeWidth(1);
        circleInnerPaint.setStyle(Paint.Style.STROKE);
        circleInnerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        dashedPaint = new Paint();
        dashedPaint.setColor(0xffffffff);
        dashedPaint.setStrokeWidth(4);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[] {
                10, 10
        }, 0));
        dashedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        thickDashedPaint = new Paint();
        thickDashedPaint.setColor(0xffffffff);
        thickDashedPaint.setStrokeWidth(6);
        thickDashedPaint.setStyle(Paint.Style.STROKE);
        // Drawn under the thin dashed paint on the same path, so each thin dash sits on a wider
        // one.
        thickDashedPaint.setPathEffect(new DashPathEffect(new float[] {
                12, 8
        }, 1));
        thickDashedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        tempOval = new RectF();
        
        intersectionPoints = new PointF[] {
                new PointF(), new PointF()
        };
        path = new Path();
        
        // Pinch gesture scales the focus data
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, e.g. 1.1 when the fingers
                // spread 10% since the last callback.
                float factor = detector.getScaleFactor();
                model.scaleFocusData(factor);
                return true;
            }
        });
    }
    
    /**
     * Finds where the line n_x * x + n_y * y + n_d = 0 crosses the view border, giving a segment
     * from edge to edge. It intersects the line with x = 0, y = 0, x = boundRight and y =
     * boundBottom, scores each hit by how far it lies outside that edge, and writes the two
     * closest into points[0] and points[1]. E.g. n = (0, -1) and n_d = 300 in a 1080-wide view:
     * only the x = 0 and x = boundRight candidates are valid, giving (0, 300) and (1080, 300).
     */
    private void computeIntersections(float n_x, float n_y, float n_d, float boundRight, float boundBottom, PointF[] points) {
        // Outputs start at (0, 0), which is what remains when n_x and n_y are both zero and no
        // candidate is valid.
        points[0].x = 0;
        points[0].y = 0;
        points[1].x = 0;
        points[1].y = 0;
        PointF tmp[] = new PointF[] {
                new PointF(), new PointF(),
                new PointF(), new PointF()
        };
        boolean valid[] = new boolean[4];
        float distance[] = new float[4];
        
        // x=0; n_y y + n_d = 0
        valid[0] = n_y != 0;
        // With n_y zero the line is vertical, parallel to both x edges, so those candidates are
        // skipped.
        if (valid[0]) {
            tmp[0].x = 0;
            tmp[0].y = -n_d / n_y;
            
            // Distance is zero when the crossing lies on the visible edge, and otherwise is how
            // far it falls past either end.
            if (tmp[0].y < 0)
                distance[0] = -tmp[0].y;
            else if (tmp[0].y > boundBottom)
                distance[0] = tmp[0].y - boundBottom;
            else
                distance[0] = 0;
        }
        
        // n_x x + n_y y + n_d = 0; y = 0
        valid[1] = n_x != 0;
        if (valid[1]) {
            tmp[1].x = -n_d / n_x;
            tmp[1].y = 0;

            if (tmp[1].x < 0)
                distance[1] = -tmp[1].x;
            else if (tmp[1].x > boundRight)
                distance[1] = tmp[1].x - boundRight;
            else
                distance[1] = 0;
        }
        
        // n_x x + n_y y + n_d = 0; x = boundRight
        valid[2] = n_y != 0;
        if (valid[2]) {
            tmp[2].x = boundRight;
            tmp[2].y = (-n_x * boundRight - n_d) / n_y;
            
            if (tmp[2].y < 0)
                distance[2] = -tmp[2].y;
            else if (tmp[2].y > boundBottom)
                distance[2] = tmp[2].y  - boundBottom;
            else 
                distance[2] = 0;
        }
        
        // n_x x + n_y y + n_d = 0; y = boundBottom
        valid[3] = n_x != 0;
        if (valid[3]) {
            tmp[3].x = (-n_y * boundBottom - n_d) / n_x;
            tmp[3].y = boundBottom;
            
            if (tmp[3].x < 0)
                distance[3] = -tmp[3].x;
            else if (tmp[3].x > boundRight)
                distance[3] = tmp[3].x - boundRight;
            else
                distance[3] = 0;
        }
        
        float min1, min2;
        min1 = min2 = Float.MAX_VALUE;
        int minIdx1 = -1, minIdx2 = -1;
        
        // One pass keeps the smallest distance in points[0] and the runner-up in points[1]; a new
        // minimum shifts the old one to second place, and ties keep the earlier candidate.
        for (int i = 0; i < 4; ++i) {
        	if (!valid[i])
        		continue;
        	
            if (minIdx1 == -1) {
                min1 = distance[i];
                points[0].x = tmp[i].x;
                points[0].y = tmp[i].y;
                minIdx1 = i;
            } else if (distance[i] < min1) {
                points[1].x = points[0].x;
                points[1].y = points[0].y;
                min2 = min1;
                minIdx2 = minIdx1;
                min1 = distance[i];
                points[0].x = tmp[i].x;
                points[0].y = tmp[i].y;
                minIdx1 = i;
            } else {
                if (minIdx2 == -1 || distance[i] < min2) {
                    min2 = distance[i];
                    points[1].x = tmp[i].x;
                    points[1].y = tmp[i].y;
                    minIdx2 = i;
                }
            }
        }
    }
    
    /**
     * Change position of center point and scale of the focus data.
     * @param scale - scale of the focus data
     * @param offsetX - x offset of center point
     * @param offsetY - y offset of center point
     */
    public void setTransform(float scale, float offsetX, float offsetY) {
        // This requests no redraw, so the new transform shows on the next onDraw.
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public boolean isFadedOut() {
        return fadedOut;
    }
    
    /**
     * Fades the focus control in.
     */
    public void fadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        // With a repeat count of zero the repeat mode has no effect; fill-after holds the final
        // alpha once the animation ends.
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        animation.setFillAfter(true);
        startAnimation(animation);
        // The flag changes at once, not when the animation ends; the view still receives touches
        // while faded, which is how a down fades it back in.
        fadedOut = false;
    }

    /**
     * Fades the focus control out.
     */
    public void fadeOut() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        animation.setFillAfter(true);
        startAnimation(animation);
        fadedOut = true;
    }
    
    /**
     * Half the width of whichever handle bitmap is current, pressed or not.
     */
    public float getCenterPointRadius() {
        return currentCenterBitmap.getWidth() / 2.0f;
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
	    if (model == null)
	        return;
	    FocusMode mode = model.getFocusMode();
	    // A scale that is zero, negative or NaN means no transform has been set, so nothing is
	    // drawn.
	    if (mode == FocusMode.NONE || !(scale > 0))
	        return;

	    if (model.getFocusMode() == FocusMode.CIRCLE) {
	    	CircleData circleData = model.getCircleData();
	        float cx = circleData.centerX * scale + offsetX;
	        float cy = circleData.centerY * scale + offsetY;
	        // Centers the handle on (cx, cy); integer division rounds the half size down.
	        int bx = (int) (cx - (currentCenterBitmap.getWidth() / 2));
	        int by = (int) (cy - (currentCenterBitmap.getHeight() / 2));
	        canvas.drawBitmap(currentCenterBitmap, bx, by, bitmapPaint);
	        
	        float r1 = circleData.outerRadius * scale;
	        float r2 = circleData.innerRadius * scale;
	        // Only the vertical radii take the ratio, turning the circle into an ellipse: e.g.
	        // outerRadius 100, scale 2 and ratio 0.5 give half-axes of 200 across and 100 down.
	        r1 *= circleData.ratio;
	        r2 *= circleData.ratio;

	        //outer circle
	        tempOval.left = cx - circleData.outerRadius * scale;
	        tempOval.top = cy - r1;
	        tempOval.right = cx + circleData.outerRadius * scale;
	        tempOval.bottom = cy + r1;
	        canvas.drawOval(tempOval, circleStrokePaint);

	        // The same oval grown by 2 px on each side and drawn with the 1 px paint outlines the
	        // 4 px ring.
	        tempOval.left = tempOval.left - 2;
            tempOval.top = tempOval.top - 2;
            tempOval.right = tempOval.right + 2;
            tempOval.bottom = tempOval.bottom + 2;
            canvas.drawOval(tempOval, circleInnerPaint);
            
	        //inner circle
	        tempOval.left = cx - circleData.innerRadius * scale;
	        tempOval.top = cy - r2;
	        tempOval.right = cx + circleData.innerRadius * scale;
	        tempOval.bottom = cy + r2;
	        // Thick dashes go first so the thin dashes are drawn on top of them.
	        canvas.drawOval(tempOval, thickDashedPaint);
	        canvas.drawOval(tempOval, dashedPaint);
	        
	    } else if (model.getFocusMode() == FocusMode.LINEAR) {
	    	LinearData data = model.getLinearData();
	        float cx = data.centerX * scale + offsetX;
	        float cy = data.centerY * scale + offsetY;
	        int bx = (int) (cx - (currentCenterBitmap.getWidth() / 2));
	        int by = (int) (cy - (currentCenterBitmap.getHeight() / 2));
	        canvas.drawBitmap(currentCenterBitmap, bx, by, bitmapPaint);
	        
	        // This is the unit normal (-sin a, -cos a), and n_d puts the line through (cx, cy). As
	        // the normal has length 1, changing n_d by d moves the line d pixels. E.g. angle 0
	        // gives n = (0, -1) and the line y = cy, while n_d + d gives y = cy + d.
	        float n_x = (float) Math.sin(-data.angle);
	        float n_y = -(float) Math.cos(-data.angle);
	        float n_d = -(cx * n_x + cy * n_y);
	        float width = viewWidth;
	        float height = viewHeight;
	        
	        float d = data.innerDistance * scale;
	        // Extra offset in pixels for the 1 px outline drawn just outside each inner line.
	        float shadow = 2.0f;
	        
	        // Inner lines
            path.reset();
            // Line ax + by + c + d = 0
            float n_d_d = n_d + d;
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            // Line ax + by + c - d = 0
            n_d_d = n_d - d;
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            canvas.drawPath(path, circleStrokePaint);
            
            path.reset();
            // Line ax + by + c + d = 0
            n_d_d = n_d + d + shadow;
            // Both outline lines sit 2 px further from the center than the inner lines: n_d + d +
            // 2 and n_d - d - 2.
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            // Line ax + by + c - d = 0
            n_d_d = n_d - d - shadow;
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            canvas.drawPath(path, circleInnerPaint);
            
            // Outer lines
            d = data.outerDistance * scale;
            
            path.reset();
            // Line ax + by + c + d = 0
            n_d_d = n_d + d;
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            // Line ax + by + c - d = 0
            n_d_d = n_d - d;
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            // The outer pair is built twice, once for the thick dashes and again for the thin
            // dashes drawn over them.
            canvas.drawPath(path, thickDashedPaint);
	        
            path.reset();
            // Line ax + by + c + d = 0
            n_d_d = n_d + d;
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            // Line ax + by + c - d = 0
            n_d_d = n_d - d;
            computeIntersections(n_x, n_y, n_d_d, width, height, intersectionPoints);
            path.moveTo(intersectionPoints[0].x, intersectionPoints[0].y);
            path.lineTo(intersectionPoints[1].x, intersectionPoints[1].y);
            canvas.drawPath(path, dashedPaint);
            
	    }

	    

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// save view size
		viewWidth = w;
		// These bound computeIntersections, so the linear lines span the whole view.
		viewHeight = h;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Returning false in NONE mode leaves the touch unconsumed.
	    if (model.getFocusMode() == FocusMode.NONE)
	        return false;
	    
	    int actionMasked = event.getActionMasked();
	    
	    // Two or more pointers go only to the pinch detector, so the drag logic below does not run
	    // while pinching.
	    if (event.getPointerCount() >= 2) {
	        if (isFadedOut())
	            fadeIn();
	        
	        // delegate to view scale
	        scaleDetector.onTouchEvent(event);
	        return true;
	    }
	    
	    // A first finger down starts a new gesture, so a drag left over from the last one ends.
	    if (actionMasked == MotionEvent.ACTION_DOWN)
	        model.pointerId = -1;
	    // With no pointer owning a drag, a down on a target records its pointer id and down point;
	    // a down elsewhere fades a visible control out, and any down fades a hidden one in.
	    if (model.pointerId == -1) {
	        if (actionMasked == MotionEvent.ACTION_DOWN
	                || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
	            boolean fadedOut = isFadedOut();
	            if (fadedOut) 
	                fadeIn();
	            
	            int actionIndex = event.getActionIndex();
	            float moveX = event.getX(actionIndex);
	            float moveY = event.getY(actionIndex);
	            model.touchTarget = model.hitTest(moveX, moveY);
	            if (model.touchTarget != FocusFragment.TouchTarget.UNDEFINED) {
                    model.pointerId = event.getPointerId(actionIndex);
                    model.downPoint.x = moveX;
                    model.downPoint.y = moveY;
	            } else if (!fadedOut) {
                    fadeOut();
	            }
	        }
	    }
	    else if (actionMasked == MotionEvent.ACTION_MOVE
	            || actionMasked == MotionEvent.ACTION_UP
	            || actionMasked == MotionEvent.ACTION_POINTER_UP) {
	        // Fewer than two pointers reach here, so on a move the index 0 from getActionIndex is
	        // the single pointer.
	        int actionIndex = event.getActionIndex();
	        int ownPointerId = event.getPointerId(actionIndex);
	        
	        if (ownPointerId == model.pointerId) {
	            float moveX = event.getX(actionIndex);
	            float moveY = event.getY(actionIndex);
	            // The last position is applied on up as well, before the pointer releases the
	            // drag.
	            model.dragFocus(moveX, moveY);
	            if (actionMasked == MotionEvent.ACTION_UP
	                    || actionMasked == MotionEvent.ACTION_POINTER_UP){
	                model.pointerId = -1;
	            }
	        }
	    }
	    // Any lifted pointer restores the normal handle bitmap; no redraw is requested here.
	    if (actionMasked == MotionEvent.ACTION_UP
                || actionMasked == MotionEvent.ACTION_POINTER_UP) {
	        setCenterPressed(false);
	    }
	    return true;
	}
	
	public void setCenterPressed(boolean pressed) {
	    if (pressed)
	        currentCenterBitmap = pressedCenterBitmap;
	    else
	        currentCenterBitmap = centerBitmap;
	}
	
	/**
	 * Until this is set, onDraw draws nothing.
	 */
	public void setFragment(FocusFragment focusFragment) {
        model = focusFragment;
    }

}
