package com.jaltetix.photo.editor.img.sticker.maker.db.dao;

import androidx.lifecycle.LiveData;

import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;

import java.util.List;

public abstract class StickerDao {
    /**
     * The pack's stickers in id order, read on the calling thread; an empty list, not null, means
     * none.
     */
    public abstract List<Sticker> getStickers(String packIdentifier);

    public abstract LiveData<List<Sticker>> getStickersLiveData(String packIdentifier);

    // Inserts the stickers; a sticker with id 0 gets a new row, any other id replaces its row.
    public abstract void insertStickers(Sticker... stickers);

    // Removes the stickers' rows, matched by id.
    public abstract void deleteStickers(Sticker... stickers);

}
