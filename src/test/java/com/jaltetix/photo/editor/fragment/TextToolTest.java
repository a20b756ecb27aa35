/*
 * Drives the text tool inside the editor with native graphics. Once the tool is open, the
 * TextDrawLayout bank holds one text sticker. The keyboard button opens a TextInputFragment, found
 * by its tag, whose edit field updates the layout's text at once. Its done button ends the input.
 * The tests then choose a colour, opacity or font from the tool's lists and check the sticker's
 * style, its rendered bitmap, or the editor bitmap after save. Frames stay paused, so the UI moves
 * on only through the shared settle and waitFor helpers.
 */
package com.jaltetix.photo.editor.fragment;

import static com.jaltetix.photo.editor.fragment.CropToolTest.click;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openEditor;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openTool;
import static com.jaltetix.photo.editor.fragment.CropToolTest.photo;
import static com.jaltetix.photo.editor.fragment.CropToolTest.settle;
import static com.jaltetix.photo.editor.fragment.CropToolTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.text.TextDrawLayout;
import com.jaltetix.photo.editor.img.text.TextSticker;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * E6 Text: type a text, colour it, lower its opacity and apply; the editor shows the photo with
 * the text. Fonts: every font of the assets is offered and changes the text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {

    /**
     * Frame callbacks are held back, with one frame per 16 ms, so layout and animation move only
     * when the tests push the clock.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void typedColouredTranslucentTextIsDrawnOntoThePhoto() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        TextEditFragment text = openTool(editor, R.id.ll_text, TextEditFragment.class);
        View root = text.requireView();
        TextDrawLayout layout = root.findViewById(R.id.textLayout);
        // The bank must reach one sticker before the keyboard is opened, since every later step
        // acts on that sticker.
        waitFor(() -> layout.getBank().size() == 1);

        EditText input = openKeyboard(editor, text);
        // A new sticker starts with placeholder text, and after setText the layout must report the
        // new text straight away, before done is pressed.
        assertEquals("tap to input", input.getText().toString());
        input.setText("Hi there");
        assertEquals("Hi there", layout.getText());
        closeKeyboard(editor);

        // Yellow (#FFEB3B) at opacity 255 - 155 = 100.
        RecyclerView colours = root.findViewById(R.id.rv_textColors);
        colours.findViewHolderForAdapterPosition(13).itemView.performClick();
        ((SeekBar) root.findViewById(R.id.sb_opacity)).setProgress(155);
        TextSticker sticker = layout.getBank().values().iterator().next();
        assertEquals(100, sticker.getStyle().opacity);

        // The sticker's bounds must lie inside the photo as shown before saving.
        RectF shown = ((ImageViewTouch) root.findViewById(R.id.iv_frame)).getBitmapRect();
        assertTrue(shown.contains(sticker.bounds));
        Bitmap before = editor.bitmap;
        click(text, R.id.iv_save);
        waitFor(() -> editor.bitmap != before);

        // The photo as shown, with the text inside it: green only comes from the yellow text, at
        // the text's opacity.
        Bitmap result = editor.bitmap;
        assertEquals((int) shown.width(), result.getWidth());
        assertEquals((int) shown.height(), result.getHeight());
        // The brightest green over all pixels must be the yellow's green blended at alpha 100.
        // 0xEB is 235, and 235 * 100 / 255 = 92 in integer maths, with 3 of slack for blending and
        // edge smoothing.
        int maxGreen = 0;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                maxGreen = Math.max(maxGreen, Color.green(result.getPixel(x, y)));
            }
        }
        assertEquals(0xEB * 100 / 255, maxGreen, 3);
        assertTrue(editor.findViewById(R.id.iv_undo).isEnabled());
    }

    @Test
    public void everyFontIsOfferedAndChangesTheText() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        TextEditFragment text = openTool(editor, R.id.ll_text, TextEditFragment.class);
        View root = text.requireView();
        TextDrawLayout layout = root.findViewById(R.id.textLayout);
        RecyclerView fonts = root.findViewById(R.id.rv_font);
        waitFor(() -> layout.getBank().size() == 1 && fonts.getAdapter() != null);
        settle(200);

        // "Default" first, then the three fonts of assets/fonts, the last one included.
        String[] names = new String[fonts.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) fonts.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_font_name)).getText().toString();
        }
        assertEquals("Default", names[0]);
        // After the first name is pinned to "Default", comparing as sets checks that the rest are
        // present in any order.
        assertEquals(new HashSet<>(Arrays.asList("Default", "DejaVuSans", "DejaVuSansMono", "DejaVuSerif-Bold")),
                new HashSet<>(Arrays.asList(names)));

        TextSticker sticker = layout.getBank().values().iterator().next();
        // The sticker's bitmap width stands in for the font. Choosing the monospaced font must
        // change it, and choosing Default again must restore it exactly. sticker.bitmap is read
        // afresh after each click on the same sticker object.
        int defaultWidth = sticker.bitmap.getWidth();
        int mono = Arrays.asList(names).indexOf("DejaVuSansMono");
        fonts.findViewHolderForAdapterPosition(mono).itemView.performClick();
        settle(50);
        assertNotEquals(defaultWidth, sticker.bitmap.getWidth());
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(50);
        assertEquals(defaultWidth, sticker.bitmap.getWidth());
    }

    @Test
    public void linesAreEvenlySpacedAndEmptyTextDeletesTheSticker() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        TextEditFragment text = openTool(editor, R.id.ll_text, TextEditFragment.class);
        TextDrawLayout layout = text.requireView().findViewById(R.id.textLayout);
        waitFor(() -> layout.getBank().size() == 1);

        EditText input = openKeyboard(editor, text);
        // Each line starts one line height and the line spacing below the one before.
        input.setText("A\nA\nA");
        Bitmap lines = layout.getBank().values().iterator().next().bitmap;
        List<Integer> tops = new ArrayList<>();
        boolean inked = false;
        // A row counts as inked when any pixel has non-zero alpha, and the inner scan stops at the
        // first such pixel. A top is recorded where an inked row follows a blank row or the top
        // edge, so each "A" line gives one top.
        for (int y = 0; y < lines.getHeight(); y++) {
            boolean row = false;
            for (int x = 0; x < lines.getWidth() && !row; x++) {
                row = Color.alpha(lines.getPixel(x, y)) > 0;
            }
            if (row && !inked) {
                tops.add(y);
            }
            inked = row;
        }
        assertEquals(3, tops.size());
        // The gap from the first top to the second must match the gap from the second to the
        // third, within one pixel.
        assertEquals(tops.get(1) - tops.get(0), tops.get(2) - tops.get(1), 1);
        input.setText("");
        // While typing an empty text stays; done with it deletes the sticker.
        assertEquals(1, layout.getBank().size());
        closeKeyboard(editor);
        // Pressing done on an empty text removes the sticker, and no selection may remain.
        assertTrue(layout.getBank().isEmpty());
        assertTrue(!layout.hasSelection());
    }

    /**
     * The keyboard button shows the input fragment under a fixed tag. After settling, that
     * fragment is looked up and its edit field is returned for typing.
     */
    private static EditText openKeyboard(StaticMakerActivity editor, TextEditFragment text) throws Exception {
        click(text, R.id.iv_keyboard);
        settle(100);
        TextInputFragment dialog = (TextInputFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("TEXT_FEATURE_INPUT_TAG");
        return dialog.requireView().findViewById(R.id.et_text_input);
    }

    private static void closeKeyboard(StaticMakerActivity editor) throws Exception {
        // The same tagged fragment is looked up again and its done button tapped, and the settle
        // lets the effects of the click run.
        TextInputFragment dialog = (TextInputFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("TEXT_FEATURE_INPUT_TAG");
        dialog.requireView().findViewById(R.id.tv_text_done).performClick();
        settle(100);
    }
}
