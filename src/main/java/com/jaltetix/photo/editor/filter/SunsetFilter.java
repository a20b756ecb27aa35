/*
 * Filter that passes the name "Sunset" to XiuXiuFilter, which loads sunset.glsl, sunset.idx and
 * sunset.dat assets.
 */
package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * Sunset滤镜
 */
public class SunsetFilter extends XiuXiuFilter {

    /**
     * 构造方法
     * @param context
     */
    public SunsetFilter(Context context) {
        super(context, "Sunset");
    }

}
