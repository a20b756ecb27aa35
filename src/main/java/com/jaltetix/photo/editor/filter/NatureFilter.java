/*
 * Filter that passes the name "Nature" to XiuXiuFilter, which loads nature.glsl, nature.idx and
 * nature.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Nature滤镜
 */
public class NatureFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public NatureFilter(Context context) {
        super(context, "Nature");
    }

}
