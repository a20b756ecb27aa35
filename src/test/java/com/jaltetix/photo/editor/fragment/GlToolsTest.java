/*
 * Robolectric tests of the still editor's GL-backed tools, driven by CropToolTest's shared
 * helpers: openEditor loads a generated red/blue photo, openTool opens a menu entry and returns
 * the one tool fragment in fl_container, and settle and waitFor advance the paused main looper. No
 * GL output can be produced here, so the tests read private fields by reflection to see that each
 * control reached the GL view, renderer or filter. For save, they call the GL view's result or
 * capture listener directly with a prepared bitmap. closeTool and assertApplied then check the
 * editor's bitmap, its undo button and which tool fragments remain.
 */
package com.jaltetix.photo.editor.fragment;

import static com.jaltetix.photo.editor.fragment.CropToolTest.click;
import static com.jaltetix.photo.editor.fragment.CropToolTest.fragments;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openEditor;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openTool;
import static com.jaltetix.photo.editor.fragment.CropToolTest.photo;
import static com.jaltetix.photo.editor.fragment.CropToolTest.settle;
import static com.jaltetix.photo.editor.fragment.CropToolTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.adapter.FilterAdapter;
import com.jaltetix.photo.editor.adapter.FilterFactory;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.filter.BeachFilter;
import com.jaltetix.photo.editor.filter.ShaderFilter;
import com.jaltetix.photo.editor.filter.XiuXiuFilter;
import com.jaltetix.photo.editor.img.draw.PenDrawGLSurfaceView;
import com.jaltetix.photo.editor.img.focus.FocusController;
import com.jaltetix.photo.editor.img.focus.FocusGLSurfaceView;
import com.jaltetix.photo.editor.img.mosaic.MosaicGLSurfaceView;
import com.jaltetix.photo.editor.img.view.ColorGradient;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;
import com.jaltetix.photo.editor.render.FilterRenderer;
import com.jaltetix.photo.editor.render.filter.FilterBase;
import com.jaltetix.photo.editor.render.type.FilterType;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * E4 Filter, E5 Adjust, E8 Draw, E9 Mosaic/blur, E10 Focus up to the GL boundary: each opens in
 * fl_container from the tool menu and its controls reach the GL view or renderer; filter and
 * adjust are closed with back, the others are saved with a result handed over as their GL view
 * would deliver it. The GL output itself cannot be produced here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlToolsTest {

    /**
     * Each test starts with frames paused, so views draw only as settle or waitFor advance the
     * clock.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        // 16 ms matches the step that settle and waitFor use.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * The thumbnails render offscreen on the task pool, and the host has no EGL: each render ends
     * in a LinkageError, which the app's crash handler (App Center) would answer by ending the
     * process. Those are recorded instead; anything else still reaches the crash handler.
     */
    @Test
    public void filterListsEveryFilterAndQueuesTheChosenOne() throws Exception {
        // Kept so that other errors can be passed on and the handler restored afterwards.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A copy-on-write list, because pool threads add to it while the test thread reads it.
        List<Throwable> glFailures = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The default handler covers the pool threads, whose errors never reach the test thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (error instanceof LinkageError) {
                glFailures.add(error);
            } else if (crashHandler != null) {
                crashHandler.uncaughtException(thread, error);
            } else {
                // With no default handler, the thread group falls back to the JVM's own reporting.
                thread.getThreadGroup().uncaughtException(thread, error);
            }
        });
        // The finally block restores the handler even when filterTool fails.
        try {
            filterTool();
        } finally {
            // The private executor that ParallelAsyncTask runs its tasks on.
            ThreadPoolExecutor pool = getStaticField(ParallelAsyncTask.class, "EXECUTOR");
            // Waits until no thumbnail task is running or queued, so no render fails after the
            // handler is swapped back.
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            // An extra margin, so that errors still being dispatched from pool threads land in
            // glFailures.
            Thread.sleep(1000);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        // At least one render failed, which shows the thumbnails really were attempted on the
        // pool.
        assertTrue(!glFailures.isEmpty());
    }

    private void filterTool() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        FilterFragment filter = openTool(editor, R.id.ll_filter, FilterFragment.class);
        RecyclerView list = filter.requireView().findViewById(R.id.filter_list);
        // The adapter is set after background work, so the test waits until it is present.
        waitFor(() -> list.getAdapter() instanceof FilterAdapter);
        settle(200);
        // One row for each FilterType constant, in enum order, since rows are found by ordinal.
        assertEquals(FilterType.values().length, list.getAdapter().getItemCount());

        // A row gets a view holder only once it is laid out; without scrolling,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(FilterType.BEACH.ordinal());
        settle(200);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(FilterType.BEACH.ordinal());
        // The row's label is the enum name.
        assertEquals("BEACH", ((TextView) row.itemView.findViewById(R.id.filter_thumb_name)).getText().toString());
        row.itemView.findViewById(R.id.filter_root).performClick();
        settle(100);

        // selectedFilter is read by reflection, because the UI gives no way to see the choice.
        assertSame(FilterType.BEACH, getField(filter, "selectedFilter"));
        Object renderer = ((com.jaltetix.photo.editor.img.OpenGLImageView) filter.requireView()
                .findViewById(R.id.openGLImageView)).getGPUImage().getRenderer();
        // The chosen type reaches the renderer as a BeachFilter held in its filterGroup's
        // pendingLast field.
        assertTrue(getField(getField(renderer, "filterGroup"), "pendingLast") instanceof BeachFilter);
        // Filter is left with back, with no result.
        closeTool(editor, filter);
    }

    @Test
    public void filterFactoryMapsEveryTypeAndShaderFiltersLoadTheirAssets() {
        Context context = RuntimeEnvironment.getApplication();
        for (FilterType type : FilterType.values()) {
            FilterBase filter = FilterFactory.createFilter(type, context);
            // The class name minus "Filter", upper-cased: BeachFilter gives BEACH.
            String name = filter.getClass().getSimpleName().replace("Filter", "").toUpperCase();
            if (type == FilterType.NONE) {
                // NONE must give exactly FilterRenderer, not a subclass.
                assertSame(FilterRenderer.class, filter.getClass());
            } else if (type == FilterType.BEAUTIFY_A) {
                // BEAUTIFY_A is the one type that maps to a class named without its suffix.
                assertEquals("BEAUTIFY", name);
            } else {
                // Underscores are dropped from the type name, so a type A_B must map to ABFilter.
                assertEquals(type.name().replace("_", ""), name);
            }
            if (filter instanceof ShaderFilter) {
                // Its own colour grade, and the 256 x 16 lookup of the index asset.
                assertNotEquals(FilterBase.NO_FILTER_FRAGMENT_SHADER, getField(filter, "fragmentShader"));
                List<int[]> sizes = getField(filter, "lookupSizes");
                List<byte[]> pixels = getField(filter, "lookupPixels");
                assertEquals(type.name(), 1, sizes.size());
                assertEquals(256, sizes.get(0)[0]);
                assertEquals(16, sizes.get(0)[1]);
                // One RGBA lookup: 256 × 16 pixels × 4 bytes = 16384 bytes.
                assertEquals(256 * 16 * 4, pixels.get(0).length);
            }
        }
        // Without its assets a filter draws the image unchanged and binds no lookup.
        ShaderFilter missing = new XiuXiuFilter(context, "Missing");
        // "Missing" names assets that the test expects not to exist, so the fallback shader is
        // used.
        assertEquals(FilterBase.NO_FILTER_FRAGMENT_SHADER, getField(missing, "fragmentShader"));
        assertTrue(((List<?>) getField(missing, "lookupSizes")).isEmpty());
    }

    @Test
    public void adjustForwardsTheSliderValuesOfEachTool() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        ImageAdjustFragment adjust = openTool(editor, R.id.ll_adjust, ImageAdjustFragment.class);
        View root = adjust.requireView();
        SeekBar seekBar = root.findViewById(R.id.seekBar);
        TextView progress = root.findViewById(R.id.tv_progress);
        // The renderer's adjust filter, whose fields are read after each slider change.
        Object filter = getField(((com.jaltetix.photo.editor.img.adjust.OpenGLAdjustImageView)
                root.findViewById(R.id.openGLImageView)).getGPUImage().getRenderer(), "adjustFilter");

        click(adjust, R.id.ll_contrast);
        seekBar.setProgress(75);
        // Contrast at progress 75 gives 1.3.
        assertEquals(1.3f, (float) getField(filter, "contrast"), 0.001f);
        // The label shows progress minus 50: 75 gives 25 and, below, 0 gives −50.
        assertEquals("25", progress.getText().toString());

        click(adjust, R.id.ll_temperature);
        // A newly picked tool loads its own stored value; temperature starts at 50.
        assertEquals(50, seekBar.getProgress());
        seekBar.setProgress(100);
        // Full scale gives 8500 for temperature.
        assertEquals(8500f, (float) getField(filter, "temperature"), 0.01f);

        click(adjust, R.id.ll_tint);
        seekBar.setProgress(0);
        // Progress 0 gives −0.15 for tint.
        assertEquals(-0.15f, (float) getField(filter, "tint"), 0.001f);
        assertEquals("-50", progress.getText().toString());
        click(adjust, R.id.tv_reset);
        assertEquals(0.15f, (float) getField(filter, "tint"), 0.001f);

        // Each tool keeps its own value: back to contrast, the bar shows 75 again.
        click(adjust, R.id.ll_contrast);
        // Contrast's 75 was kept while the other tools were changed.
        assertEquals(75, seekBar.getProgress());
        closeTool(editor, adjust);
    }

    @Test
    public void drawBrushesAndColoursReachThePenViewAndTheStrokesAreApplied() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        DrawFragment draw = openTool(editor, R.id.ll_draw, DrawFragment.class);
        View root = draw.requireView();
        Object pen = root.findViewById(R.id.mosaic_surfaceView);
        RecyclerView brushes = root.findViewById(R.id.recyclerview);
        View colorPicker = root.findViewById(R.id.ll_color_picker);
        // The pen view's brush before any choice is made.
        assertEquals("drawRes/paintBrush/fruit.png", getField(pen, "brushPath"));

        // Row 1 is a colour brush: it shows the picker and sets the brush to 0.
        brushes.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(50);
        assertEquals(View.VISIBLE, colorPicker.getVisibility());
        assertEquals(0, (int) getField(pen, "brush"));
        ((SeekBar) root.findViewById(R.id.seekBar_color)).setProgress(20);
        // Progress 20 is expected to pick the gradient at 0.2; the swatch and the pen get the same
        // colour.
        int colour = new ColorGradient().colorAt(0.2f);
        assertEquals(colour, (int) getField(pen, "penColor"));
        assertEquals(colour, ((ColorDrawable) root.findViewById(R.id.tv_color).getBackground()).getColor());

        // Row 4 is a patterned brush: it hides the picker and switches the brush image.
        brushes.findViewHolderForAdapterPosition(4).itemView.performClick();
        settle(50);
        assertEquals(View.INVISIBLE, colorPicker.getVisibility());
        assertEquals("drawRes/paintBrush/bubble.png", getField(pen, "brushPath"));
        brushes.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(50);
        // Row 0 sets the brush to 2.
        assertEquals(2, (int) getField(pen, "brush"));

        ((SeekBar) root.findViewById(R.id.seekBar)).setProgress(100);
        // The size bar at 100 gives the fragment's brushMaxSize.
        assertEquals((int) getField(draw, "brushMaxSize"), (int) getField(pen, "brushSize"));

        // Save: the GL view captures the strokes (view-sized, transparent elsewhere); the editor
        // gets the photo as shown with the strokes, trimmed to them.
        RectF shown = ((ImageViewTouch) root.findViewById(R.id.imageView)).getBitmapRect();
        // Sized to the pen view, as a GL capture would be, and transparent except for the stroke.
        Bitmap strokes = Bitmap.createBitmap(((View) pen).getWidth(), ((View) pen).getHeight(), Bitmap.Config.ARGB_8888);
        // A 4 px black bar across the shown image, 10 px in from each side, at its vertical
        // centre.
        new Canvas(strokes).drawRect(shown.left + 10, shown.centerY() - 2, shown.right - 10, shown.centerY() + 2, black());
        click(draw, R.id.iv_save);
        // Read after the save click, then called as the GL view would call it.
        PenDrawGLSurfaceView.CaptureListener capture = getField(pen, "captureListener");
        Bitmap before = editor.bitmap;
        capture.onCaptured(strokes);
        waitFor(() -> editor.bitmap != before);
        settle(50);
        assertApplied(editor, draw);
        Bitmap result = editor.bitmap;
        // The result is measured against the on-screen image rectangle, within 13 px.
        assertEquals(shown.width(), result.getWidth(), 13);
        assertEquals(shown.height(), result.getHeight(), 13);
        // The centre lies on the stroke; the quarter points lie above it, on the photo's red and
        // blue halves.
        assertEquals(Color.BLACK, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 4, result.getHeight() / 4));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 4));
    }

    @Test
    public void mosaicButtonsChooseEffectBrushAndEraserAndTheResultIsApplied() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        MosaicFragment mosaic = openTool(editor, R.id.ll_mosaic, MosaicFragment.class);
        Object view = mosaic.requireView().findViewById(R.id.mosaic_surfaceView);
        // The view gets the editor's bitmap object itself.
        assertSame(editor.bitmap, getField(view, "bitmap"));
        // Blur is the effect chosen on open.
        assertTrue((boolean) getField(view, "blur"));

        click(mosaic, R.id.iv_mosaic);
        click(mosaic, R.id.iv_n2);
        // A patterned brush keeps the last chosen effect.
        assertTrue(!(boolean) getField(view, "blur"));
        assertEquals("drawRes/mosaicBrush/2.png", getField(view, "brushPath"));
        // The eraser flag is set on top of the current brush.
        click(mosaic, R.id.iv_eraser);
        assertTrue((boolean) getField(view, "eraser"));
        click(mosaic, R.id.iv_blur);
        assertTrue((boolean) getField(view, "blur"));
        // Choosing blur clears the eraser and returns to the round paint brush.
        assertTrue(!(boolean) getField(view, "eraser"));
        assertEquals("drawRes/paintBrush/paintBrush0.png", getField(view, "brushPath"));

        // Save: the GL view renders the result; the editor shows it.
        click(mosaic, R.id.iv_save);
        MosaicGLSurfaceView.MosaicResultListener result = getField(view, "resultListener");
        Bitmap rendered = photo(300, 200);
        // Hands over the rendered bitmap as the GL view would after saving.
        result.onResult(rendered);
        settle(50);
        // The editor takes the delivered object as it is.
        assertSame(rendered, editor.bitmap);
        assertApplied(editor, mosaic);
    }

    @Test
    public void focusHandlesMoveAndResizeTheFocusDataAndTheResultIsApplied() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        FocusFragment focus = openTool(editor, R.id.ll_focus, FocusFragment.class);
        View layer = focus.requireView().findViewById(R.id.focusLayerView);
        View surface = focus.requireView().findViewById(R.id.focusView);
        FocusController.CircleData circle = focus.getCircleData();
        // Defaults from the image: centre, 40 % and 60 % of the half short side.
        assertEquals(150f, circle.centerX, 0.01f);
        assertEquals(100f, circle.centerY, 0.01f);
        assertEquals(40f, circle.innerRadius, 0.01f);
        assertEquals(60f, circle.outerRadius, 0.01f);
        // The same object is shared with the surface's blur filter, so handle edits reach it with
        // no hand-off.
        assertSame(circle, getField(getField(surface, "blurFilter"), "circleData"));

        // The image is fitted into the view: image point (x, y) is at offset + (x, y) * scale.
        float scale = Math.min(surface.getWidth() / 300f, surface.getHeight() / 200f);
        float left = (surface.getWidth() - 300 * scale) / 2;
        float top = (surface.getHeight() - 200 * scale) / 2;
        // Drag the centre handle 20 view pixels right.
        drag(layer, left + 150 * scale, top + 100 * scale, left + 150 * scale + 20, top + 100 * scale);
        // 20 view pixels are 20 / scale image pixels.
        assertEquals(150 + 20 / scale, circle.centerX, 0.1f);
        assertEquals(100f, circle.centerY, 0.1f);
        // A later layout pass keeps the moved shape.
        surface.requestLayout();
        settle(50);
        assertEquals(150 + 20 / scale, circle.centerX, 0.1f);
        // Press the handle, add a finger, lift the first then the second: a later touch away
        // from every handle moves nothing.
        float hx = left + circle.centerX * scale;
        float hy = top + 100 * scale;
        // Pointer 0 goes down on the centre handle.
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, hx, hy));
        // Pointer 1 is added at (10, 10); the index is shifted into the action.
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, hx, hy, 10, 10));
        // With no index shifted in, the pointer at index 0 (the first finger) lifts.
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, hx, hy, 10, 10));
        // Then the second finger, id 1, lifts.
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 10, 10));
        // A drag near the image's top-left corner, away from every handle.
        drag(layer, left + 2, top + 2, left + 40, top + 40);
        assertEquals(150 + 20 / scale, circle.centerX, 0.1f);
        assertEquals(100f, circle.centerY, 0.1f);
        // Drag the outer ring outwards to 80 image pixels.
        float cx = left + circle.centerX * scale;
        float cy = top + circle.centerY * scale;
        // Starts on the outer ring, 60 image pixels below the centre, and ends 80 below.
        drag(layer, cx, cy + 60 * scale, cx, cy + 80 * scale);
        assertEquals(80f, circle.outerRadius, 0.5f);
        // Moving the outer ring leaves the inner radius as it was.
        assertEquals(40f, circle.innerRadius, 0.01f);

        // Linear mode: a drag away from the centre and the band edges turns the band.
        click(focus, R.id.iv_rect);
        assertSame(FocusController.FocusMode.LINEAR, focus.getFocusMode());
        // The mode reaches the blur filter too.
        assertSame(FocusController.FocusMode.LINEAR, getField(getField(surface, "blurFilter"), "mode"));
        FocusController.LinearData linear = focus.getLinearData();
        float lx = left + linear.centerX * scale;
        float ly = top + linear.centerY * scale;
        // From 100 px right of the band centre to 100 px above it, a quarter turn.
        drag(layer, lx + 100, ly, lx, ly - 100);
        // The expected angle is π/2.
        assertEquals(Math.PI / 2, linear.angle, 0.01);

        click(focus, R.id.iv_save);
        // Read after save and called as the GL view would call it.
        FocusGLSurfaceView.FocusResultListener result = getField(surface, "resultListener");
        Bitmap rendered = photo(300, 200);
        result.onResult(rendered);
        settle(50);
        assertSame(rendered, editor.bitmap);
        assertApplied(editor, focus);
    }

    /** Back closes the tool without a result: the menu is shown again, the photo unchanged. */
    private static void closeTool(StaticMakerActivity editor, Fragment tool) throws Exception {
        // Kept to check that back leaves the same object in place.
        Bitmap photo = editor.bitmap;
        click(tool, R.id.iv_back);
        settle(300);
        assertTrue(fragments(editor, tool.getClass()).isEmpty());
        assertSame(photo, editor.bitmap);
        // No edit was made since the editor opened, so undo stays disabled.
        assertTrue(!editor.findViewById(R.id.iv_undo).isEnabled());
        // The tool menu is visible again.
        assertTrue(editor.findViewById(R.id.ll_crop).isShown());
    }

    /** A result reached the editor: shown, undoable, the tool closed. */
    private static void assertApplied(StaticMakerActivity editor, Fragment tool) {
        // The tool fragment has been removed.
        assertTrue(fragments(editor, tool.getClass()).isEmpty());
        ImageView shown = editor.findViewById(R.id.focusView);
        // The shown drawable has the new bitmap's width.
        assertEquals(editor.bitmap.getWidth(), shown.getDrawable().getIntrinsicWidth());
        // The applied result can be undone.
        assertTrue(editor.findViewById(R.id.iv_undo).isEnabled());
    }

    private static Paint black() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        return paint;
    }

    /** An event of pointers with ids firstId, firstId + 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, int firstId, float... xy) {
        // One pointer per x, y pair; an odd last value is ignored.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = firstId + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        // Meta state, buttons and flags are 0, and the precision is 1.
        return MotionEvent.obtain(time, time, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) throws Exception {
        long time = SystemClock.uptimeMillis();
        // Down, a move to the midpoint, a move to the end, then up, 10 ms apart, with one pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets the views react before the test reads their state.
        settle(50);
    }
}
