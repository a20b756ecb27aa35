/*
 * Filter that passes the name "Vintage" to XiuXiuFilter, which loads vintage.glsl, vintage.idx and
 * vintage.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Vintage滤镜
 */
public class VintageFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public VintageFilter(Context context) {
        super(context, "Vintage");
    }

}
