/*
 * Shows a row of text tags, with a fixed "hot" tag first and then one tag per category, and keeps
 * one of them highlighted. A tap moves the highlight and reports the position and the tag text.
 * Positions are therefore one ahead of indexes in the category list.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.StickerCategory;

import java.util.ArrayList;

public class StickerTagAdapter extends RecyclerView.Adapter<StickerTagAdapter.StickerTagHolder> {

    private Context context;
    private ArrayList<StickerCategory> categories;
    private StickerTagListener listener;
    /**
     * Defaults to 0, so "hot" starts highlighted.
     */
    private int selected;

    public StickerTagAdapter(Context c, StickerTagListener l, ArrayList<StickerCategory> ds){
        context = c;
        listener = l;
        categories = ds;
    }

    @Override
    public void onBindViewHolder(StickerTagHolder holder, final int position) {
        // Position 0 is the fixed "hot" tag, categories follow
        final String tag;
        if(position == 0){
            tag = "hot";
        } else{
            // Position n shows category n − 1; for example, position 3 shows the category at index
            // 2.
            tag = categories.get(position - 1).getCategory();
        }

        holder.tagText.setText(tag);
        holder.tagText.setBackgroundResource(selected == position ? R.drawable.sub_menu_bg_selected : R.drawable.sub_menu_bg);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap does not move the highlight either.
                if(listener != null){
                    // The old row is refreshed before selected changes and the new row after, so
                    // both rebind with the right background.
                    notifyItemChanged(selected);
                    selected = position;
                    notifyItemChanged(selected);
                    listener.onTagSelected(position, tag);
                }
            }
        });
    }

    @Override
    public StickerTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be a TextView, because it is cast directly and used as the
        // tag text.
        TextView convertView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_sticker_tag, parent, false);
        StickerTagHolder holder = new StickerTagHolder(convertView);
        holder.tagText = convertView;
        return holder;
    }

    @Override
    public int getItemCount() {
        // categories must not be null, and the count is one more than its size to make room for
        // the hot tag.
        return categories.size() + 1;
    }

    public interface StickerTagListener{
        void onTagSelected(int index, String tag);
    }

    class StickerTagHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        public StickerTagHolder(View convertView) {
            super(convertView);
        }
    }
}
