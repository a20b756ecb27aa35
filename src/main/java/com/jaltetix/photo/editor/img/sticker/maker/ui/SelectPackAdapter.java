/*
 * Lists sticker packs for a pick-a-pack screen, with one fixed row in front of them. Position 0
 * uses the create layout and reports a click with a null pack. Each later position p shows pack
 * p-1 with its name and first sticker as a thumbnail, and reports that pack. setPacks swaps the
 * list and redraws every row; until it is called, only the fixed row exists.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;

import java.util.List;

public class SelectPackAdapter extends RecyclerView.Adapter<SelectPackAdapter.SelectPackViewHolder> {

    private List<StickerPackWithStickers> packs;
    private Activity activity;
    private OnPackClickListener listener;

    public SelectPackAdapter(Activity activity, OnPackClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setPacks(List<StickerPackWithStickers> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SelectPackViewHolder holder, int position) {
        // Positions are shifted by one because of the fixed first row; for example, position 3
        // shows packs.get(2).
        if (position > 0) {
            StickerPackWithStickers item = packs.get(position - 1);
            holder.nameText.setText(item.pack.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position is passed on, not the list index, so a listener that
                    // indexes packs must subtract one.
                    listener.onPackClick(item.pack, position);
                }
            });
            // A pack with no stickers gets its image cleared, so a recycled row does not keep
            // another pack's thumbnail.
            if (item.stickers.size() > 0) {
                String imageFileName = item.stickers.get(0).getImageFileName();

                // Builds a file URI to the first sticker's image inside the pack's storage folder;
                // Glide then loads it into the row asynchronously.
                Uri uri = Uri.parse("file://" + StickerFiles.getPackFile(activity, item.pack.getIdentifier(), imageFileName).getAbsolutePath());
                Glide.with(activity)
                        .load(uri)
                        .into(holder.imageView);
            } else {
                Glide.with(activity).clear(holder.imageView);
            }
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPackClick(null, position);
                }
            });
        }
    }

    @Override
    public SelectPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 only for position 0, so only the fixed row gets the create
        // layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_select_pack_create, parent, false);
            return new SelectPackViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_select_pack, parent, false);
            return new SelectPackViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the pack count, for the fixed row; a null list still yields that single
        // row.
        return packs != null ? 1 + packs.size() : 1;
    }

    static class SelectPackViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameText;

        public SelectPackViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.draweeView);
            nameText = view.findViewById(R.id.tv_name);
        }
    }

    public interface OnPackClickListener {
        void onPackClick(StickerPack pack, int position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }
}
