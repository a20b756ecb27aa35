/*
 * Exercises the sticker tool against a local content server that is started before each test. The
 * tool's tag list and sticker grid fill from that server, and a chosen sticker is added to the
 * sticker view. Saving then replaces the editor bitmap with the photo at its on-screen size, with
 * the sticker drawn in. Positions are checked in view coordinates through the image view's bitmap
 * rect. They are moved into result-bitmap coordinates by subtracting that rect's left and top.
 */
package com.jaltetix.photo.editor.fragment;

import static com.jaltetix.photo.editor.fragment.CropToolTest.click;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openEditor;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openTool;
import static com.jaltetix.photo.editor.fragment.CropToolTest.photo;
import static com.jaltetix.photo.editor.fragment.CropToolTest.settle;
import static com.jaltetix.photo.editor.fragment.CropToolTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.adapter.StickerGridAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.StickerItem;
import com.jaltetix.photo.editor.img.sticker.StickerView;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * E7 Stickers: the categories come from the content server over https, a remote sticker is
 * placed over the photo, and applying merges it into the photo as shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {

    @Before
    public void setUp() throws Exception {
        // Frames are paused with a 16 ms delay, and the content server is started before each test
        // so the tool's requests can be answered.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ContentServer.start();
    }

    @Test
    public void remoteStickerIsPlacedAndMergedIntoThePhoto() throws Exception {
        StaticMakerActivity editor = openEditor(photo(800, 600));
        ImageStickerFragment tool = openTool(editor, R.id.ll_sticker, ImageStickerFragment.class);
        View root = tool.requireView();

        RecyclerView tags = root.findViewById(R.id.rc_tag);
        // The test waits for the tag adapter, then settles so rows get view holders, because
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        waitFor(() -> tags.getAdapter() != null);
        settle(200);
        // There are three tags, positions 1 and 2 must be the two served categories, and tapping
        // position 1 loads that category's stickers.
        assertEquals(3, tags.getAdapter().getItemCount());
        assertEquals("animal", tagText(tags, 1));
        assertEquals("food", tagText(tags, 2));
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();

        RecyclerView grid = root.findViewById(R.id.rv_stickers);
        waitFor(() -> grid.getAdapter() instanceof StickerGridAdapter);
        assertEquals(3, grid.getAdapter().getItemCount());
        // A cell counts as loaded only once its image view holds a BitmapDrawable, so any other
        // drawable or none keeps the wait going.
        waitFor(() -> {
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(0);
            return cell != null && ((ImageView) cell.itemView.findViewById(R.id.sdv_image)).getDrawable() instanceof BitmapDrawable;
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        StickerView stickers = root.findViewById(R.id.stickerView);
        // A single tap on a loaded cell must put exactly one sticker in the view's bank.
        assertEquals(1, stickers.getBank().size());
        StickerItem item = stickers.getBank().values().iterator().next();

        RectF shown = ((ImageViewTouch) root.findViewById(R.id.imageView)).getBitmapRect();
        // The sticker's destination rect must lie inside the photo as shown, which lets its centre
        // be found in the result below.
        assertTrue(shown.contains(item.dstRect));
        Bitmap before = editor.bitmap;
        click(tool, R.id.iv_save);
        waitFor(() -> editor.bitmap != before);

        // The photo at its shown size (red left half, blue right half), the green sticker in the
        // middle.
        Bitmap result = editor.bitmap;
        // The result takes the size of the shown bitmap rect, cut to int, not the 800 x 600 size
        // of the source photo.
        assertEquals((int) shown.width(), result.getWidth());
        assertEquals((int) shown.height(), result.getHeight());
        int middleY = result.getHeight() / 2;
        assertEquals(Color.RED, result.getPixel(2, middleY));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() - 3, middleY));
        // Sampling two pixels either side of the middle on the top row checks that the red/blue
        // split stays at half the width after scaling.
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2 - 2, 2));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() / 2 + 2, 2));
        // The sticker centre is in view coordinates, and subtracting the shown rect's origin turns
        // it into a pixel of the result.
        int centre = result.getPixel((int) (item.dstRect.centerX() - shown.left), (int) (item.dstRect.centerY() - shown.top));
        // Masking with 0xffffff drops the alpha, so only the sticker's RGB is compared.
        assertEquals(0x5ab45a, centre & 0xffffff);
        assertTrue(editor.findViewById(R.id.iv_undo).isEnabled());
    }

    private static String tagText(RecyclerView tags, int position) {
        // Each tag row's item view is itself the TextView, and the row must already be laid out or
        // the lookup gives null.
        return ((TextView) tags.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }
}
