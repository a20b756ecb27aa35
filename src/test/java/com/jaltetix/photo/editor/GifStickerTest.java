package com.jaltetix.photo.editor;

import static com.jaltetix.photo.editor.StaticStickerTest.animationFrames;
import static com.jaltetix.photo.editor.StaticStickerTest.shown;
import static com.jaltetix.photo.editor.StaticStickerTest.storedPack;
import static com.jaltetix.photo.editor.StaticStickerTest.storedStickers;
import static com.jaltetix.photo.editor.StaticStickerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

/**
 * J5: a GIF becomes an animated WebP sticker in a new pack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifStickerTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = StaticStickerTest.prepare();
    }

    @Test
    public void gifBecomesAnimatedSticker() throws Exception {
        File gif = new File(app.getCacheDir(), "dance.gif");
        Files.copy(Paths.get("stubs/server/www/alphaCamera/gifs/dance.gif"), gif.toPath());

        List<Bitmap> frames = save(gif);
        assertEquals(3, frames.size());
        assertEquals(512, frames.get(0).getWidth());
        assertEquals(512, frames.get(0).getHeight());
    }

    /**
     * A GIF whose WebP would pass 500 000 bytes loses frames from its end until it fits, keeping
     * its first frame when it has fewer than the five frames a retry drops.
     */
    @Test
    public void bigGifLosesTrailingFrames() throws Exception {
        File gif = new File(app.getCacheDir(), "big.gif");
        Files.write(gif.toPath(), markedNoiseGif(256, 12));

        List<Bitmap> frames = save(gif);
        assertTrue(frames.size() < 12);
        for (int i = 0; i < frames.size(); i++) {
            assertColor(asDecoded(marker(i)), frames.get(i).getPixel(100, 100));
        }

        Files.write(gif.toPath(), markedNoiseGif(512, 4));
        StaticStickerTest.prepare();
        frames = save(gif);
        assertEquals(1, frames.size());
        assertColor(asDecoded(marker(0)), frames.get(0).getPixel(100, 100));
    }

    /**
     * Opens the GIF screen, waits for the result screen and returns the frames of the stored
     * sticker, after checking its size and rows.
     */
    private List<Bitmap> save(File gif) throws Exception {
        Intent intent = new Intent(app, StickerFromGifActivity.class).putExtra("URI", gif.getAbsolutePath());
        StickerFromGifActivity activity = Robolectric.buildActivity(StickerFromGifActivity.class, intent).setup().get();
        waitFor(() -> shown(activity) instanceof StickerResultFragment, "the result screen");

        String id = activity.stickerPack.getIdentifier();
        assertTrue(storedPack(id).isAnimated());
        assertEquals(activity.sticker.getImageFileName(), storedStickers(id).get(0).getImageFileName());
        byte[] data = Files.readAllBytes(StickerFiles.getPackFile(app, id, activity.sticker.getImageFileName()).toPath());
        assertTrue(data.length <= 500000);
        return animationFrames(data);
    }

    static int marker(int frame) {
        return Color.HSVToColor(new float[]{frame * 30, 1, 1});
    }

    /**
     * The colour as GifDecoder's pixels show it once copied into a bitmap (the host's pixel byte
     * order may differ from a device's).
     */
    private static int asDecoded(int color) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.copyPixelsFromBuffer(IntBuffer.wrap(new int[]{
                0xff000000 | Color.blue(color) << 16 | Color.green(color) << 8 | Color.red(color)}));
        return pixel.getPixel(0, 0);
    }

    static void assertColor(int expected, int actual) {
        assertTrue(String.format("#%08x is not near #%08x", actual, expected), near(expected, actual));
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /**
     * A size x size GIF; frame k has its top left quarter in marker(k) and noise elsewhere.
     * Pixels are stored as 9-bit literal codes with a clear code every 100, so the LZW table
     * never grows past 9 bits.
     */
    static byte[] markedNoiseGif(int size, int frameCount) {
        Random random = new Random(5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[]{(byte) size, (byte) (size >> 8), (byte) size, (byte) (size >> 8), (byte) 0xF7, 0, 0});
        for (int i = 0; i < 256; i++) {
            int color = i < frameCount ? marker(i) : random.nextInt();
            out.writeBytes(new byte[]{(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)});
        }
        for (int k = 0; k < frameCount; k++) {
            out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0});
            out.writeBytes(new byte[]{0x2C, 0, 0, 0, 0, (byte) size, (byte) (size >> 8), (byte) size, (byte) (size >> 8), 0, 8});
            int[] pixels = new int[size * size];
            for (int p = 0; p < pixels.length; p++) {
                boolean quarter = p / size < size / 2 && p % size < size / 2;
                pixels[p] = quarter ? k : 16 + random.nextInt(240);
            }
            byte[] data = literalCodes(pixels);
            for (int at = 0; at < data.length; at += 255) {
                int length = Math.min(255, data.length - at);
                out.write(length);
                out.write(data, at, length);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    private static byte[] literalCodes(int[] pixels) {
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        int[] pending = new int[2];
        for (int p = 0; p < pixels.length; p++) {
            if (p % 100 == 0) {
                emit(codes, pending, 256);
            }
            emit(codes, pending, pixels[p]);
        }
        emit(codes, pending, 257);
        codes.write(pending[0]);
        return codes.toByteArray();
    }

    /**
     * Appends a 9-bit code; pending holds the bits not yet written and their count.
     */
    private static void emit(ByteArrayOutputStream codes, int[] pending, int code) {
        pending[0] |= code << pending[1];
        for (pending[1] += 9; pending[1] >= 8; pending[1] -= 8) {
            codes.write(pending[0]);
            pending[0] >>>= 8;
        }
    }
}
