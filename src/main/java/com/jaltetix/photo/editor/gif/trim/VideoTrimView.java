package com.jaltetix.photo.editor.gif.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.jaltetix.photo.editor.collage.maker.R;

/**
 * Video trimmer: a preview looping over the chosen range, a strip of thumbnails and two handles
 * for the range start and end, at most maxDuration ms apart. Times are in ms.
 */
public class VideoTrimView extends FrameLayout {
    private static final int THUMB_COUNT = 10;
    private static final long CURSOR_INTERVAL_MS = 50;

    private VideoView videoView;
    private View timeline;
    private LinearLayout thumbStrip;
    private View startHandle;
    private View endHandle;
    private View cursor;
    private VideoTrimListener listener;
    private Uri uri;
    private MediaMetadataRetriever retriever;
    private final Object retrieverLock = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long maxDuration = Integer.MAX_VALUE;
    /**
     * The video length, from the player's first prepare; 0 before.
     */
    private long videoLength;
    private long startPosition;
    private long endPosition;
    private boolean draggingStart;

    private final Runnable cursorUpdate = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            if (position >= endPosition) {
                videoView.seekTo((int) startPosition);
            }
            cursor.setTranslationX(toX(position));
            handler.postDelayed(this, CURSOR_INTERVAL_MS);
        }
    };

    public VideoTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_trim, this, true);
        videoView = findViewById(R.id.vv_trim_video);
        timeline = findViewById(R.id.fl_trim_timeline);
        thumbStrip = findViewById(R.id.ll_trim_thumbs);
        startHandle = findViewById(R.id.v_trim_start);
        endHandle = findViewById(R.id.v_trim_end);
        cursor = findViewById(R.id.v_trim_cursor);
        findViewById(R.id.tv_trim_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        findViewById(R.id.tv_trim_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveClicked();
                }
            }
        });
        timeline.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTimelineTouch(event);
            }
        });
        // Redraws the handles when the timeline gets its size.
        timeline.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                updateHandles();
            }
        });
    }

    public void setOnTrimVideoListener(VideoTrimListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the preview; once the player knows the length, the range and the thumbnails follow.
     * VideoView prepares again after its surface comes back, and then only resumes the loop.
     */
    public void initVideo(Uri uri) {
        this.uri = uri;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (videoLength == 0) {
                    videoLength = mp.getDuration();
                    endPosition = Math.min(videoLength, maxDuration);
                    updateHandles();
                    loadThumbnails();
                }
                videoView.seekTo((int) startPosition);
                videoView.start();
                handler.removeCallbacks(cursorUpdate);
                handler.post(cursorUpdate);
            }
        });
        videoView.setVideoURI(uri);
    }

    /**
     * An upper bound of the range length in ms; the video length bounds it as well.
     */
    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
        if (endPosition - startPosition > maxDuration) {
            endPosition = startPosition + maxDuration;
            updateHandles();
        }
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void stopPlayback() {
        handler.removeCallbacks(cursorUpdate);
        videoView.stopPlayback();
    }

    /**
     * Frees the retriever, the thumbnails and the pending callbacks.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        synchronized (retrieverLock) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
        }
        thumbStrip.removeAllViews();
    }

    /**
     * The handle nearer the touch follows the finger; on release playback restarts at the range
     * start.
     */
    private boolean onTimelineTouch(MotionEvent event) {
        if (videoLength <= 0) {
            return false;
        }
        long time = toTime(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingStart = Math.abs(time - startPosition) <= Math.abs(time - endPosition);
                // fall through
            case MotionEvent.ACTION_MOVE:
                moveHandle(draggingStart, time);
                videoView.seekTo((int) (draggingStart ? startPosition : endPosition));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                videoView.seekTo((int) startPosition);
                videoView.start();
                return true;
        }
        return true;
    }

    /**
     * Moves the start or end to time, kept within the video, not past the other end and at most
     * maxDuration from it.
     */
    void moveHandle(boolean start, long time) {
        if (start) {
            startPosition = Math.max(Math.max(0, endPosition - maxDuration), Math.min(time, endPosition));
        } else {
            endPosition = Math.min(Math.min(videoLength, startPosition + maxDuration), Math.max(time, startPosition));
        }
        updateHandles();
    }

    /**
     * The track runs between the handles at their outermost places: a handle's width in from each
     * side of the timeline.
     */
    private float toX(long time) {
        float handleWidth = startHandle.getWidth();
        float track = timeline.getWidth() - 2 * handleWidth;
        return videoLength <= 0 ? handleWidth : handleWidth + track * time / videoLength;
    }

    private long toTime(float x) {
        float handleWidth = startHandle.getWidth();
        float track = timeline.getWidth() - 2 * handleWidth;
        long time = (long) ((x - handleWidth) / track * videoLength);
        return Math.max(0, Math.min(videoLength, time));
    }

    /**
     * The start handle sits left of its time and the end handle right of it.
     */
    private void updateHandles() {
        startHandle.setTranslationX(toX(startPosition) - startHandle.getWidth());
        endHandle.setTranslationX(toX(endPosition) - (timeline.getWidth() - endHandle.getWidth()));
    }

    /**
     * Takes THUMB_COUNT frames, evenly spread over the video, on a background thread and shows
     * each in the strip as it arrives.
     */
    private void loadThumbnails() {
        final int height = thumbStrip.getHeight();
        final long length = videoLength;
        int handleWidth = startHandle.getWidth();
        thumbStrip.setPadding(handleWidth, 0, handleWidth, 0);
        thumbStrip.removeAllViews();
        for (int i = 0; i < THUMB_COUNT; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbStrip.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        synchronized (retrieverLock) {
            retriever = new MediaMetadataRetriever();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < THUMB_COUNT; i++) {
                    Bitmap thumb;
                    synchronized (retrieverLock) {
                        if (retriever == null) {
                            return;
                        }
                        try {
                            if (i == 0) {
                                retriever.setDataSource(getContext(), uri);
                            }
                            // Microseconds, at the middle of each of the THUMB_COUNT slices.
                            long timeUs = length * 1000 * (2 * i + 1) / (2 * THUMB_COUNT);
                            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (frame == null) {
                                continue;
                            }
                            thumb = Bitmap.createScaledBitmap(frame, Math.max(1, height * frame.getWidth() / frame.getHeight()),
                                    Math.max(1, height), true);
                            if (thumb != frame) {
                                frame.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    final int index = i;
                    final Bitmap bitmap = thumb;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (index < thumbStrip.getChildCount()) {
                                ((ImageView) thumbStrip.getChildAt(index)).setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
