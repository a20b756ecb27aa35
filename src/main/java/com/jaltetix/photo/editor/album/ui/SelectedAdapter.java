/*
 * Shows a list of image URI strings as thumbnails loaded with Glide, each with a delete button
 * that reports the row's current position and URI to a SelectedRemoveListener. The adapter never
 * removes entries itself; the caller changes its list and passes it again through setSelectedList,
 * which rebinds every row and scrolls to the last entry.
 */
package com.jaltetix.photo.editor.album.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltetix.photo.editor.collage.maker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of picked photos; each has a delete button.
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedHolder> {

    public interface SelectedRemoveListener {
        void onSelectedRemoved(int position, String uri);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private List<String> selectedList = new ArrayList<>();
    private SelectedRemoveListener removeListener;

    public SelectedAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setOnRemoveListener(SelectedRemoveListener listener) {
        this.removeListener = listener;
    }

    /**
     * Shows the list (the caller's own list is kept) and scrolls to its last entry.
     */
    public void setSelectedList(List<String> selectedList) {
        // The reference is kept, so the caller should change this list only together with
        // setSelectedList or a notify call, or the bound rows and selectedList.get can disagree;
        // null is not accepted, since size is called on it.
        this.selectedList = selectedList;
        notifyDataSetChanged();
        // An empty list skips the scroll, because there is no last position to scroll to.
        if (selectedList.size() > 0) {
            recyclerView.scrollToPosition(selectedList.size() - 1);
        }
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected, parent, false);
        return new SelectedHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedHolder holder, int position) {
        String uri = selectedList.get(position);
        Glide.with(context)
                .load(uri)
                .centerCrop()
                .into(holder.thumb);
        holder.delete.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, because rows
            // shift as others are removed; NO_POSITION, given while the row has no current adapter
            // position, drops the tap.
            int pos = holder.getAdapterPosition();
            if (removeListener != null && pos != RecyclerView.NO_POSITION) {
                removeListener.onSelectedRemoved(pos, selectedList.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectedList.size();
    }

    static class SelectedHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        ImageView delete;

        SelectedHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_selected_thumb);
            delete = itemView.findViewById(R.id.iv_selected_delete);
        }
    }
}
