/*
 * Filter that passes the name "Fresh" to XiuXiuFilter, which loads fresh.glsl, fresh.idx and
 * fresh.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Fresh滤镜
 */
public class FreshFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public FreshFilter(Context context) {
        super(context, "Fresh");
    }

}
