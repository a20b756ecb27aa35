/*
 * Filter that passes "FUOrigin" to XiuXiuFilter, which lowercases it and loads fuorigin.glsl,
 * fuorigin.idx and fuorigin.dat.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * FUOrigin滤镜
 */
public class FUOriginFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public FUOriginFilter(Context context) {
        super(context, "FUOrigin");
    }

}
