/*
 * Filter that passes the name "Urban" to XiuXiuFilter, which loads urban.glsl, urban.idx and
 * urban.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Urban滤镜
 */
public class UrbanFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public UrbanFilter(Context context) {
        super(context, "Urban");
    }

}
