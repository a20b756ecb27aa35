package com.jaltetix.photo.editor.img.sticker.maker.ui.n;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jaltetix.photo.editor.collage.maker.R;

import java.util.List;

public class PicGridSection extends c.e.a.r.a_2<PicGridSection, PicGridSection.PicGridViewHolder> {
    private Bitmap bitmap;

    public PicGridSection(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int b() {
        return R.layout.item__collage_pic_grid;
    }

    @Override
    public int a() {
        return R.id.sdv_image;
    }


    @Override
    public PicGridViewHolder n(View view) {
        return new PicGridViewHolder(view);
    }

    public static class PicGridViewHolder extends c.e.a.b_2.d_2<PicGridSection> {
        public ImageView imageView;
        public ImageView deleteButton;

        public PicGridViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.sdv_image);
            deleteButton = (ImageView) view.findViewById(R.id.iv_del);
        }

        @Override
        public void P(PicGridSection section, List<Object> payloads) {
            imageView.setImageBitmap(section.bitmap);
        }

        @Override
        public void S(PicGridSection section) {
            imageView.setImageBitmap(null);
        }
    }
}
