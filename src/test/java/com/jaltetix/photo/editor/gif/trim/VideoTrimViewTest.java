/*
 * Tests VideoTrimView by itself, without an activity. trimView builds the view, gives it a video
 * uri and a maximum length, and then calls prepare. prepare answers the VideoView with a shadow
 * MediaPlayer of a chosen duration. After that the range starts at zero and ends at the smaller of
 * the duration and the maximum. Range rules are checked through moveHandle and setMaxDuration.
 * Touch handling is checked by laying the view out and sending events to the timeline at fractions
 * of the track between the two handles.
 */
package com.jaltetix.photo.editor.gif.trim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.jaltetix.photo.editor.collage.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The trim range of VideoTrimView: within the video, start not after end, at most the maximum
 * length long; the handle nearer a touch follows the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimViewTest {

    @Test
    public void rangeStaysWithinVideoAndMaximum() throws Exception {
        // The maximum is 1003 ms on a 3000 ms video. An end of 2500 would go past start + 1003, a
        // start of 1500 passes the end and stops at 1003, and the next end of 2500 stops at 1003 +
        // 1003 = 2006. A start of 200 would make the range too long, and an end of 500 falls below
        // the start.
        VideoTrimView view = trimView(1003, 3000);
        assertRange(view, 0, 1003);
        view.moveHandle(false, 2500);
        assertRange(view, 0, 1003);
        view.moveHandle(true, 1500);
        assertRange(view, 1003, 1003);
        view.moveHandle(false, 2500);
        assertRange(view, 1003, 2006);
        view.moveHandle(true, 200);
        assertRange(view, 1003, 2006);
        view.moveHandle(false, 500);
        assertRange(view, 1003, 1003);
        view.moveHandle(false, 1800);
        // Lowering the maximum to 400 pulls the end in from 1800 to 1003 + 400 = 1403.
        view.setMaxDuration(400);
        assertRange(view, 1003, 1403);

        // A 600 ms video is shorter than the maximum, so the range covers all of it and the end
        // never goes past 600.
        VideoTrimView shortVideo = trimView(1003, 600);
        assertRange(shortVideo, 0, 600);
        shortVideo.moveHandle(false, 5000);
        assertRange(shortVideo, 0, 600);
    }

    @Test
    public void touchMovesTheNearerHandle() throws Exception {
        VideoTrimView view = trimView(5000, 3000);
        // An exact 1032 x 600 layout gives the timeline and handles real widths. The track is the
        // timeline minus both handle widths, and an x position maps to time as a fraction of that
        // track.
        view.measure(View.MeasureSpec.makeMeasureSpec(1032, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1032, 600);
        View timeline = view.findViewById(R.id.fl_trim_timeline);
        float handle = view.findViewById(R.id.v_trim_start).getWidth();
        float track = timeline.getWidth() - 2 * handle;

        // A tap one tenth into the track of a 3000 ms video moves the start, which is the nearer
        // handle, to about 300 ms.
        touch(timeline, MotionEvent.ACTION_DOWN, handle + track / 10);
        touch(timeline, MotionEvent.ACTION_UP, handle + track / 10);
        assertEquals(300, view.getStartPosition(), 5);
        // A press at 29/30 of the track is nearer the end handle, so dragging to two thirds moves
        // only the end, to about 2000 ms.
        touch(timeline, MotionEvent.ACTION_DOWN, handle + track * 29 / 30);
        touch(timeline, MotionEvent.ACTION_MOVE, handle + track * 2 / 3);
        assertEquals(2000, view.getEndPosition(), 5);
        assertEquals(300, view.getStartPosition(), 5);
    }

    /**
     * A trim view on a video of the given length, with the player prepared.
     */
    private static VideoTrimView trimView(long maxDuration, int length) {
        VideoTrimView view = new VideoTrimView(RuntimeEnvironment.getApplication(), null);
        view.initVideo(Uri.parse("file:///sdcard/clip.mp4"));
        view.setMaxDuration(maxDuration);
        prepare(view.findViewById(R.id.vv_trim_video), length);
        return view;
    }

    /**
     * Answers the VideoView's prepare with a player that knows the length in ms.
     */
    public static void prepare(VideoView video, int length) {
        try {
            String source = "clip" + length;
            // Registering media info under a source name built from the length makes the shadow
            // player report that duration in ms once it is prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(length, 0));
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(source);
            player.prepare();
            // The listener that the VideoView registered is called directly with the prepared
            // player.
            shadowOf(video).getOnPreparedListener().onPrepared(player);
        } catch (Exception e) {
            // Checked exceptions are wrapped in an AssertionError, so the test fails without
            // callers having to declare them.
            throw new AssertionError(e);
        }
    }

    private static void touch(View timeline, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same, so each call sends a separate single
        // event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertRange(VideoTrimView view, long start, long end) {
        assertEquals(start, view.getStartPosition());
        assertEquals(end, view.getEndPosition());
    }
}
