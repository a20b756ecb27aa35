package com.jaltetix.photo.editor.filter;

import android.content.Context;

/**
 * 按名称加载 xiuxiuxiu 目录下着色器和纹理的滤镜
 */
public class XiuXiuFilter extends ShaderFilter {

    /**
     * 构造器
     * @param context context
     * @param name filter name
     */
    public XiuXiuFilter(Context context, String name) {
        // All three paths use the lowercased name, e.g. "Beach" gives
        // filter/fsh/xiuxiuxiu/beach.glsl plus textures beach.idx and beach.dat.
        super(context, "filter/fsh/xiuxiuxiu/" + name.toLowerCase() + ".glsl",
                "filter/textures/xiuxiuxiu/" + name.toLowerCase() + ".idx", "filter/textures/xiuxiuxiu/" + name.toLowerCase() + ".dat");
    }

}
