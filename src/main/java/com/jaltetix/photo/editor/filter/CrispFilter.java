/*
 * Filter that passes the name "Crisp" to XiuXiuFilter, which loads crisp.glsl, crisp.idx and
 * crisp.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Crisp滤镜
 */
public class CrispFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public CrispFilter(Context context) {
        super(context, "Crisp");
    }

}
