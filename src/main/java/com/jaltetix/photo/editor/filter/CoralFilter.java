/*
 * Filter that passes the name "Coral" to XiuXiuFilter, which loads coral.glsl, coral.idx and
 * coral.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Coral滤镜
 */
public class CoralFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public CoralFilter(Context context) {
        super(context, "Coral");
    }

}
