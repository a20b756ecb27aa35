package com.jaltetix.photo.editor.img.sticker.maker.db.dao;

import androidx.lifecycle.LiveData;

import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;

import java.util.List;

public abstract class StickerPackDao {
    /**
     * Emits only packs whose packType is 0, each paired with its stickers; a pack with none gets
     * an empty list.
     */
    public abstract LiveData<List<StickerPackWithStickers>> getPacksWithStickers();

    public abstract LiveData<List<StickerPack>> observePack(String identifier);

    public abstract List<StickerPack> getAllPacks();

    /**
     * Returns every row with this identifier; an empty list, not null, means no match.
     */
    public abstract List<StickerPack> findPackList(String identifier);

    // Removes the given packs from the database.
    public abstract void delete(StickerPack... pack);

    // Inserts the pack, replacing any row with the same identifier.
    public abstract void insert(StickerPack pack);

}
