/*
 * Supplies a picture-grid tile that has no bitmap. It passes null to the parent, inflates its own
 * layout and uses its own type id, and its holder binds nothing, so the tile shows only what its
 * layout holds.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.view.View;

import com.jaltetix.photo.editor.collage.maker.R;

import java.util.List;

public class AddFrameSection extends PicGridSection {
    public AddFrameSection() {
        // getBitmap on this tile returns null, so code that reads bitmaps from grid tiles must
        // expect it.
        super(null);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item__add_frame;
    }

    @Override
    public int getType() {
        return R.id.sdv_add_frame;
    }

    @Override
    public AddFrameViewHolder getViewHolder(View view) {
        return new AddFrameViewHolder(view);
    }

    public static class AddFrameViewHolder extends PicGridViewHolder {
        public AddFrameViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindView(PicGridSection section, List<Object> payloads) {

        }

        @Override
        public void unbindView(PicGridSection section) {

        }
    }
}
