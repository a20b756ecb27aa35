/*
 * Shows each stored sticker pack as a row with its name, sticker count, a thumbnail and an
 * animated marker, and opens the pack's detail screen on tap. Rows map one to one onto the list
 * given to setPacks, which replaces the list and redraws every row; before that call there are no
 * rows.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;

import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {

    private List<StickerPackWithStickers> packs;
    private Activity activity;

    public StickerPackAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPacks(List<StickerPackWithStickers> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        StickerPackWithStickers item = packs.get(position);
        holder.nameText.setText(item.pack.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PackDetailActivity.class);
                // The pack travels as an extra keyed by the StickerPack simple class name, so the
                // detail screen must read it with that same key.
                intent.putExtra(StickerPack.class.getSimpleName(), item.pack);
                activity.startActivity(intent);
            }
        });

        if (item.stickers.size() > 0) {
            // The thumbnail is the last sticker in the list; for example, with 5 stickers it uses
            // index 4.
            String imageFileName = item.stickers.get(item.stickers.size() - 1).getImageFileName();

            Uri uri = Uri.parse("file://" + StickerFiles.getPackFile(activity, item.pack.getIdentifier(), imageFileName).getAbsolutePath());
            Glide.with(activity)
                    .load(uri)
                    .into(holder.imageView);
        }

        // The label is the raw sticker count followed by a fixed English word, for example 12
        // stickers.
        holder.sizeText.setText(item.stickers.size() + " stickers");

        if (item.pack.isAnimated()) {
            holder.animationIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so animated and static rows lay
            // out alike.
            holder.animationIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sicker_pack, parent, false);
        return new StickerPackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setPacks supplies a non-null list.
        return packs == null ? 0 : packs.size();
    }

    static class StickerPackViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameText;
        TextView sizeText;
        RelativeLayout container;
        ImageView animationIndicator;

        public StickerPackViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.draweeView);
            nameText = view.findViewById(R.id.tv_name);
            sizeText = view.findViewById(R.id.tv_size);
            container = view.findViewById(R.id.ll_parent);
            animationIndicator = view.findViewById(R.id.sticker_pack_animation_indicator);
        }
    }
}
