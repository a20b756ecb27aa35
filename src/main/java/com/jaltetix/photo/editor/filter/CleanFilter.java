/*
 * Filter that passes the name "Clean" to XiuXiuFilter, which loads clean.glsl, clean.idx and
 * clean.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Clean滤镜
 */
public class CleanFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public CleanFilter(Context context) {
        super(context, "Clean");
    }

}
