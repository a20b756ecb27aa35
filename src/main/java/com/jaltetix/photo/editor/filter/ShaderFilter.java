package com.jaltetix.photo.editor.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.jaltetix.photo.editor.image.ShaderUtils;
import com.jaltetix.photo.editor.image.TextureUtils;
import com.jaltetix.photo.editor.render.filter.FilterBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A filter whose fragment shader and lookup textures are assets. The index asset has one line per
 * lookup texture, {@code <width> <height> <byteOffset>}; the data asset holds their pixels as
 * tightly packed RGBA at those offsets. Line 1 is bound to inputImageTexture2, line 2 to
 * inputImageTexture3, and so on. A missing shader draws the image unchanged; missing lookups are
 * simply not bound.
 */
public class ShaderFilter extends FilterBase {

    private final List<int[]> lookupSizes = new ArrayList<>();
    private final List<byte[]> lookupPixels = new ArrayList<>();
    private int[] lookupTextures = new int[0];

    public ShaderFilter(Context context, String fragmentShaderAsset, String textureIndexAsset, String textureDataAsset) {
        super(NO_FILTER_VERTEX_SHADER, orPassThrough(ShaderUtils.loadAssetText(context, fragmentShaderAsset)));
        byte[] data = readAsset(context, textureDataAsset);
        if (data == null) {
            return;
        }
        for (int[] entry : parseIndex(ShaderUtils.loadAssetText(context, textureIndexAsset))) {
            int length = entry[0] * entry[1] * 4;
            lookupSizes.add(new int[]{entry[0], entry[1]});
            lookupPixels.add(Arrays.copyOfRange(data, entry[2], entry[2] + length));
        }
    }

    private static String orPassThrough(String fragmentShader) {
        return fragmentShader == null ? NO_FILTER_FRAGMENT_SHADER : fragmentShader;
    }

    /**
     * Parses the index text into {width, height, byteOffset} rows; blank lines are skipped and
     * null gives no rows.
     */
    static List<int[]> parseIndex(String text) {
        List<int[]> entries = new ArrayList<>();
        if (text == null) {
            return entries;
        }
        for (String line : text.split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3) {
                entries.add(new int[]{Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                        Integer.parseInt(fields[2])});
            }
        }
        return entries;
    }

    private static byte[] readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupTextures = new int[lookupPixels.size()];
        for (int i = 0; i < lookupTextures.length; i++) {
            int[] size = lookupSizes.get(i);
            lookupTextures[i] = TextureUtils.createTextureFromBytes(lookupPixels.get(i), size[0], size[1]);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        for (int i = 0; i < lookupTextures.length; i++) {
            int location = GLES20.glGetUniformLocation(program, "inputImageTexture" + (i + 2));
            TextureUtils.bindTextureToUniform(lookupTextures[i], GLES20.GL_TEXTURE1 + i, location, i + 1);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        GLES20.glDeleteTextures(lookupTextures.length, lookupTextures, 0);
        lookupTextures = new int[0];
    }
}
