/*
 * Displays fifteen fixed drawable textures as images and reports the tapped drawable's resource id
 * to a listener. The array built in the constructor sets both the display order and the item
 * count. onBindViewHolder loads each drawable through Glide into the item view and attaches a
 * click handler. That handler reads the listener at click time, so a listener set later still
 * receives taps.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltetix.photo.editor.collage.maker.R;

public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureViewHolder> {
    private Context context;
    private int[] textures;
    private OnTextureSelectedListener listener;

    public TextureAdapter(Context context) {
        this.context = context;
        // Position i shows textures[i], so adding or reordering an entry here changes the list
        // with no other edits.
        textures = new int[] {
                R.drawable.text_texture1,
                R.drawable.text_texture2,
                R.drawable.text_texture3,
                R.drawable.text_texture4,
                R.drawable.text_texture5,
                R.drawable.text_texture6,
                R.drawable.text_texture7,
                R.drawable.text_texture8,
                R.drawable.text_texture9,
                R.drawable.text_texture10,
                R.drawable.text_texture11,
                R.drawable.text_texture12,
                R.drawable.text_texture13,
                R.drawable.text_texture14,
                R.drawable.text_texture15};
    }

    @Override
    public TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.image_text_images_item, parent, false);
        return new TextureViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(TextureViewHolder holder, int position) {
        // The cast requires the item layout's root to be an ImageView; Glide replaces whatever a
        // recycled view showed before.
        Glide.with(context).load(textures[position]).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v1 -> {
            // The resource id is passed rather than a loaded image, so the receiver decides how to
            // load it.
            if (listener != null) listener.onTextureSelected(textures[position]);
        });
    }

    @Override
    public int getItemCount() {
        return textures.length;
    }

    class TextureViewHolder extends RecyclerView.ViewHolder {
        public TextureViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnTextureSelectedListener {
        void onTextureSelected(int resId);
    }

    public void setOnTextureSelectedListener(OnTextureSelectedListener listener) {
        this.listener = listener;
    }
}
