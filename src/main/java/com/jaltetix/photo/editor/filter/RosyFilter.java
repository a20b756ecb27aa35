/*
 * Filter that passes "Rosy" to XiuXiuFilter, which loads rosy.glsl, rosy.idx and rosy.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Rosy滤镜
 */
public class RosyFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public RosyFilter(Context context) {
        super(context, "Rosy");
    }

}
