/*
 * Filter that passes the name "Beach" to XiuXiuFilter, which loads beach.glsl, beach.idx and
 * beach.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Beach滤镜
 */
public class BeachFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public BeachFilter(Context context) {
        super(context, "Beach");
    }

}
