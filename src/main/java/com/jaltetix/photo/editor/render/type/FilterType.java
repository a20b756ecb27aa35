package com.jaltetix.photo.editor.render.type;

/**
 * The filters of the Filter tool, in the order the filter strip lists them.
 */
public enum FilterType {
    NONE,
    BEAUTIFY_A,
    NATURE,
    CLEAN,
    VIVID,
    FRESH,
    SWEETY,
    ROSY,
    LOLITA,
    SUNSET,
    GRASS,
    CORAL,
    PINK,
    URBAN,
    CRISP,
    BEACH,
    VINTAGE,
    FUORIGIN,
    COOL,
    CRAYON,
    FAIRY_TALE,
    LOMO
}
