package com.jaltetix.photo.editor.render;

import android.content.Context;

import com.jaltetix.photo.editor.render.filter.FilterBase;

/**
 * The identity filter: shows the image unchanged (FilterType.NONE).
 */
public class FilterRenderer extends FilterBase {

    public FilterRenderer(Context c) {
        super(c);
    }
}
