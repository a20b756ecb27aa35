/*
 * Filter that passes "Pink" to XiuXiuFilter, which loads pink.glsl, pink.idx and pink.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Pink滤镜
 */
public class PinkFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public PinkFilter(Context context) {
        super(context, "Pink");
    }

}
