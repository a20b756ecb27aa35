/*
 * Filter that passes the name "Sweety" to XiuXiuFilter, which loads sweety.glsl, sweety.idx and
 * sweety.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Sweety滤镜
 */
public class SweetyFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public SweetyFilter(Context context) {
        super(context, "Sweety");
    }

}
