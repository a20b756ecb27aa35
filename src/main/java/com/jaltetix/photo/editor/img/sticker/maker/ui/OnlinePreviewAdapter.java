/*
 * Shows one ImageView per grid position and loads into it the thumbnail URL built from the pack
 * identifier and that position. The item count is the pack size given by the caller. Glide caches
 * the downloaded file on disk, not the decoded image.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltetix.photo.editor.collage.maker.R;

/**
 * Grid of an online pack's sticker previews, loaded from the store host.
 */
public class OnlinePreviewAdapter extends RecyclerView.Adapter<OnlinePreviewAdapter.PreviewHolder> {

    private Activity activity;
    private String identifier;
    private int size;

    public OnlinePreviewAdapter(Activity activity, String identifier, int size) {
        this.activity = activity;
        this.identifier = identifier;
        this.size = size;
    }

    /**
     * The preview of sticker i, named as the store list names its thumbnails.
     */
    static String getPreviewUrl(String identifier, int i) {
        // For example, identifier "abc" and i 3 give a path ending in abc/thumb/abc_t_3.webp.
        return "http://www.photo-editor.example/alphaCamera/onlinePacks/" + identifier + "/thumb/" + identifier + "_t_" + i + ".webp";
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        // Glide is tied to the activity, so pending loads stop when the activity is destroyed.
        Glide.with(activity)
                .load(getPreviewUrl(identifier, position))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.image);
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_grid_sticker, parent, false);
        return new PreviewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to size - 1 map to thumbnails _t_0 upward.
        return size;
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PreviewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.sdv_image);
        }
    }
}
