/*
 * Models one tile of a FastAdapter picture grid that holds a bitmap and shows it in an image view.
 * The item picks the layout and view type and builds the holder. The holder sets the bitmap on
 * bind and clears it on unbind, so a recycled view keeps no old image.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jaltetix.photo.editor.collage.maker.R;

import java.util.List;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

public class PicGridSection extends AbstractItem<PicGridSection, PicGridSection.PicGridViewHolder> {
    private Bitmap bitmap;

    public PicGridSection(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item__collage_pic_grid;
    }

    /**
     * The view id doubles as the FastAdapter view type. It must differ from the other item classes
     * in the same adapter so their holders and layouts are not mixed.
     */
    @Override
    public int getType() {
        return R.id.sdv_image;
    }


    @Override
    public PicGridViewHolder getViewHolder(View view) {
        return new PicGridViewHolder(view);
    }

    public static class PicGridViewHolder extends FastAdapter.ViewHolder<PicGridSection> {
        public ImageView imageView;
        public ImageView deleteButton;

        public PicGridViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.sdv_image);
            deleteButton = view.findViewById(R.id.iv_del);
        }

        @Override
        public void bindView(PicGridSection section, List<Object> payloads) {
            imageView.setImageBitmap(section.bitmap);
        }

        @Override
        public void unbindView(PicGridSection section) {
            imageView.setImageBitmap(null);
        }
    }
}
