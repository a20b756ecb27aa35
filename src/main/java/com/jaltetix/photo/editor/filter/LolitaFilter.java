/*
 * Filter that passes the name "Lolita" to XiuXiuFilter, which loads lolita.glsl, lolita.idx and
 * lolita.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Lolita滤镜
 */
public class LolitaFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public LolitaFilter(Context context) {
        super(context, "Lolita");
    }

}
