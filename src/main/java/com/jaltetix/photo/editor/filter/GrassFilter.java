/*
 * Filter that passes the name "Grass" to XiuXiuFilter, which loads grass.glsl, grass.idx and
 * grass.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Grass滤镜
 */
public class GrassFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public GrassFilter(Context context) {
        super(context, "Grass");
    }

}
