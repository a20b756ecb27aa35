/*
 * Shows a list of Bitmaps on a transparent SurfaceView, each drawn centred at 1.5 times its size
 * over a light checkerboard. Drawing runs as Runnables posted to a Handler: play posts a task that
 * draws the next frame and reposts itself every frameDuration ms, while showFrame posts a single
 * draw of a chosen index. Both tasks do nothing until surfaceCreated has run, and stop or
 * surfaceDestroyed removes every pending task. frameIndex is shared by the tasks and
 * getCurrentBitmap, which also sets the index replaceBitmap writes to.
 */
package com.jaltetix.photo.editor.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jaltetix.photo.editor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GifSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Paint checkerPaint;  //棋盘画笔
    private int cellSize;
    private final int lightColor;
    private final int darkColor;
    /**
     * Holds the canvas locked by the running task between lockCanvas and unlockCanvasAndPost.
     */
    private Canvas canvas;//画布
    private boolean surfaceReady; // surfaceView创建完成后才开始画
    private Paint bitmapPaint = new Paint();//bitmap画笔
    private RectF destRect = new RectF();//图片绘制区域
    protected int frameDuration = 120;//帧延时
    /**
     * Starts at Integer.MAX_VALUE so the first draw wraps to 0.
     */
    private int frameIndex = Integer.MAX_VALUE;  //绘制的每帧下标
    /**
     * Set only by getCurrentBitmap; replaceBitmap writes at this index.
     */
    private int bitmapIndex;//替换位图的下标
    /**
     * drawFrame and getCurrentBitmap call get on this list, so they need at least one bitmap.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();//所有图片
    private boolean playing;//是否正在播放
    private Handler handler;
    private OnPlayListener playListener;

    public GifSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lightColor = Color.parseColor("#f5f5f5"); //浅灰色
        darkColor = Color.parseColor("#fefefe"); //近白色
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        getHolder().addCallback(this);
        setTransparentFormat();
        cellSize = DensityUtil.dpToPx(getContext(), 14.0F);
        checkerPaint = new Paint();
        checkerPaint.setAntiAlias(true);
        checkerPaint.setStyle(Paint.Style.FILL);
        // Handler() binds to the Looper of the thread running the constructor, so every draw task
        // runs on that thread.
        handler = new Handler();
    }

    /**
     * 绘制棋盘
     *
     * @param canvas
     */

    private void drawCheckerboard(Canvas canvas) {
        // A partly visible last column or row gets one more cell: width 100 with 14-pixel cells
        // gives 7 full columns plus 1.
        int cols = getWidth() / cellSize;
        int rows = getHeight() / cellSize;

        // 检查剩余空间
        boolean widthLeft = getWidth() - cols * cellSize > 0;
        boolean heightLeft = getHeight() - rows * cellSize > 0;

        if (widthLeft) {
            cols++;
        }
        if (heightLeft) {
            rows++;
        }

        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                // Adjacent cells alternate colours by the parity of row + col.
                checkerPaint.setColor((row + col) % 2 == 0 ? darkColor : lightColor);
                float left = col * cellSize;
                float top = row * cellSize;
                float right = left + cellSize;
                float bottom = top + cellSize;
                canvas.drawRect(left, top, right, bottom, checkerPaint);
            }
        }
    }

    /**
     * @param canvas
     * @param showOnly 仅展示
     */
    private void drawFrame(Canvas canvas, boolean showOnly) {
        // Playback advances first; out-of-range values wrap to 0, as with −1 after play or
        // MAX_VALUE, which overflows to a negative value on increment.
        if (!showOnly) {
            frameIndex++;
        }
        if (frameIndex < 0 || frameIndex > bitmaps.size() - 1) {
            frameIndex = 0;
        }
        Bitmap bitmap = bitmaps.get(frameIndex);
        // Each half-extent is 0.75 × the bitmap size, so a 100×80 bitmap fills 150×120 around the
        // view centre.
        float left = (float) getWidth() / 2 - ((float) bitmap.getWidth() * 0.75f);
        float top = (float) getHeight() / 2 - ((float) bitmap.getHeight() * 0.75f);
        float right = (float) getWidth() / 2 + ((float) bitmap.getWidth() * 0.75f);
        float bottom = (float) getHeight() / 2 + ((float) bitmap.getHeight() * 0.75f);
        destRect.set(left, top, right, bottom);
        canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);
        if (playListener != null) {
            playListener.onFrameChanged(frameIndex);
        }
    }

    /**
     * 透明背景
     */
    private void setTransparentFormat() {
        // 设置Surface背景透明
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * 取消所有挂起回调
     */
    private void cancelPendingPlayback() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 每帧绘制完后的收尾
     */

    private void onFrameFinished() {
    }

    /**
     * 就是bitmaps.get(bitmapIndex)，获取当前位图
     *
     * @return Bitmap
     */
    public Bitmap getCurrentBitmap() {
        if (frameIndex < 0 || frameIndex > bitmaps.size() - 1) {
            frameIndex = 0;
        }
        bitmapIndex = frameIndex; // 替换位图的下标
        return bitmaps.get(bitmapIndex);
    }


    /**
     * @return 所有帧位图
     */
    public List<Bitmap> getDrawnBitmaps() {
        return bitmaps;
    }

    /**
     * 自定义帧延时
     *
     * @return int
     */
    public int getFrameDuration() {
        return frameDuration;
    }

    /**
     * 显示指定帧
     */
    public void showFrame(int index) {
        frameIndex = index;
        handler.post(new FrameDrawTask());
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 替换当前Bitmap
     *
     * @param bitmap 替换后的位图
     */
    public void replaceBitmap(Bitmap bitmap) {
        // get fails if bitmapIndex is not a valid index; the old bitmap is recycled only when a
        // different object replaces it.
        Bitmap old = bitmaps.get(bitmapIndex);
        if (old != bitmap) {
            old.recycle();  // 回收被替换的位图
        }
        bitmaps.set(bitmapIndex, bitmap);
        showFrame(bitmapIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View.MeasureSpec.getMode(widthMeasureSpec);
        View.MeasureSpec.getMode(heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }


    /**
     * 开始播放
     */
    public void play() {
        // Calling stop first ends any running loop, so the listener sees false then true;
        // frameIndex −1 makes the first increment show frame 0.
        stop();
        playing = true;
        frameIndex = -1;
        handler.post(new LoopDrawTask());
        if (playListener != null) {
            playListener.onPlayStateChanged(playing);
        }
    }

    /**
     * 停止 清除所有回调
     */
    public void stop() {
        // The listener is notified even when nothing was playing.
        playing = false;
        if (playListener != null) {
            playListener.onPlayStateChanged(playing);
        }
        cancelPendingPlayback();
    }

    /**
     * 设置所有 帧 位图
     *
     * @param bitmaps 所有位图
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        // The elements are copied, so later changes to the caller's list don't reach the view;
        // frameIndex is kept and wraps on the next draw if out of range.
        stop();
        this.bitmaps.clear();
        this.bitmaps.addAll(bitmaps);
    }

    /**
     * 设置自定义帧延时
     *
     * @param frameDuration 延时
     */
    public void setFrameDuration(int frameDuration) {
        this.frameDuration = frameDuration;
    }

    /**
     * 播放时的状态监听
     *
     * @param playListener 监听
     */
    public void setOnPlayListener(OnPlayListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cancelPendingPlayback();
        surfaceReady = false;
    }

    private class LoopDrawTask implements Runnable {
        @Override
        public void run() {
            // Returning here posts nothing more, which ends the loop; playing keeps its value.
            if (!surfaceReady) return;
            if (!playing) {
                return;
            }
            try {
                canvas = getHolder().lockCanvas();
                drawCheckerboard(canvas);
                drawFrame(canvas, false);
            } catch (Exception e) {
                e.printStackTrace();
                // stop clears playing and pending tasks, but the postDelayed below still queues
                // one run, which returns at the playing check.
                stop();
            } finally {
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(canvas);
                }
                onFrameFinished();
            }
            handler.postDelayed(this, frameDuration);
        }
    }

    private class FrameDrawTask implements Runnable {
        @Override
        public void run() {
            // A single draw that keeps frameIndex and does not repost.
            if (!surfaceReady) return;
            try {
                canvas = getHolder().lockCanvas();
                drawCheckerboard(canvas);
                drawFrame(canvas, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public interface OnPlayListener {
        /**
         * 播放状态改变通知
         *
         * @param playing true 播放中 false 停止
         */
        void onPlayStateChanged(boolean playing);

        /**
         * 绘制时 更新当前 bitmap 下标
         *
         * @param frameIndex 当前下标
         */
        void onFrameChanged(int frameIndex);
    }
}
