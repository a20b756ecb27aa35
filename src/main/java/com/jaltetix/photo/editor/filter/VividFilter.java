/*
 * Filter that passes the name "Vivid" to XiuXiuFilter, which loads vivid.glsl, vivid.idx and
 * vivid.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Vivid滤镜
 */
public class VividFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public VividFilter(Context context) {
        super(context, "Vivid");
    }

}
