/*
 * Holds one OpenGL texture name and the bitmap size recorded when it was loaded; loading and
 * release need a current GL context.
 */
package com.jaltetix.photo.editor.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.image.TextureUtils;

public class Texture {
    private int textureId;
    private int[] size = new int[2];

    public Texture(){}

    /**
     * textureId is not reset, so this deletes the same name on each call; GL ignores a name of 0.
     */
    public void release(){
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public int getTextureId(){
        return textureId;
    }

    public Texture loadFromAsset(Context context, String imagePath){
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(context, imagePath);
        loadFromBitmap(bitmap);
        return this;
    }

    public Texture loadFromBitmap(Bitmap bitmap){
        // On success, size gets the bitmap's width and height; a null bitmap leaves the id at 0.
        textureId = TextureUtils.createTextureFromBitmap(bitmap, size);
        return this;
    }

    /**
     * Only the id changes, so size keeps the values from any earlier load.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }
}
