package com.jaltetix.photo.editor.img.sticker.maker.db;

import java.util.List;

// A sticker pack together with the stickers that belong to it.
public class StickerPackWithStickers {

    public StickerPack pack;

    /**
     * Both fields are public and stay null until assigned.
     */
    public List<Sticker> stickers;
}
