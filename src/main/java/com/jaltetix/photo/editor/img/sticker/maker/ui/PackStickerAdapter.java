package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;

import java.io.File;
import java.util.List;

/**
 * Grid of a user pack's sticker files. A tap hands the sticker to the listener.
 */
public class PackStickerAdapter extends RecyclerView.Adapter<PackStickerAdapter.PackStickerHolder> {

    private Activity activity;
    private OnStickerClickListener listener;
    private List<Sticker> stickers;

    public PackStickerAdapter(Activity activity, OnStickerClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PackStickerHolder holder, int position) {
        Sticker sticker = stickers.get(position);
        File file = StickerFiles.getPackFile(activity, sticker.getPackIdentifier(), sticker.getImageFileName());
        // An edited sticker keeps its file name, so the file's time keys the cached image.
        Glide.with(activity)
                .load(file)
                .signature(new ObjectKey(file.lastModified()))
                .into(holder.image);
        holder.itemView.setOnClickListener(v -> listener.onStickerClick(sticker));
    }

    @Override
    public PackStickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_grid_sticker, parent, false);
        return new PackStickerHolder(view);
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    public interface OnStickerClickListener {
        void onStickerClick(Sticker sticker);
    }

    static class PackStickerHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PackStickerHolder(View view) {
            super(view);
            image = view.findViewById(R.id.sdv_image);
        }
    }
}
