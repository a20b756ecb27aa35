package com.jaltetix.photo.editor.img.sticker.maker.db.dao;

import androidx.lifecycle.ViewModel;

/**
 * Gives screens the shared StickerRepository, through which they observe the pack list and store
 * packs.
 */
public class StickerViewModel extends ViewModel {

    public StickerRepository getDatabase() {
        return StickerRepository.getInstance();
    }
}
