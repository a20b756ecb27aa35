/*
 * Binds a list of MediaItem objects to grid cells, loading each thumbnail with Glide from the
 * item's name, showing a badge for the grid's media type and, in multi-select mode, each picked
 * item's pick number. The caller supplies items with setMediaList and changes picks only through
 * addSelected and removeSelected, each of which rebinds the whole grid. A tap only passes the
 * bound item to the MediaSelectListener; the adapter itself never changes the selection.
 */
package com.jaltetix.photo.editor.album.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.media.data.MediaItem;
import com.jaltetix.photo.editor.media.data.MediaLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The thumbnail grid. Videos show their duration and GIFs a "GIF" badge; in multi-select mode a
 * picked item shows its order number.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaHolder> {

    public interface MediaSelectListener {
        void onMediaSelected(MediaItem item);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final boolean multiSelect;
    /**
     * Compared with MediaLoader.TYPE_VIDEO and TYPE_GIF while binding; it is fixed for the whole
     * grid, so every cell gets the same kind of badge.
     */
    private final int mediaType;
    private List<MediaItem> mediaList = new ArrayList<>();
    /**
     * Names of the picked items in pick order.
     */
    private final List<String> selected = new ArrayList<>();
    private MediaSelectListener selectListener;

    public MediaGridAdapter(Context context, RecyclerView recyclerView, boolean multiSelect, int mediaType) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.multiSelect = multiSelect;
        this.mediaType = mediaType;
    }

    public void setOnMediaSelectListener(MediaSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Keeps a list of its own, which getMediaList hands out for appending.
     */
    public void setMediaList(List<MediaItem> mediaList) {
        this.mediaList = new ArrayList<>(mediaList);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; items appended to it show only after the caller notifies
     * the adapter.
     */
    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    public void addSelected(String uri) {
        selected.add(uri);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal name; every later pick moves down one place, so its number
     * drops by one on the rebind. A name that isn't there changes nothing, but the grid still
     * rebinds.
     */
    public void removeSelected(String uri) {
        selected.remove(uri);
        notifyDataSetChanged();
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_grid, parent, false);
        // Square cells, one column wide.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager && recyclerView.getWidth() > 0) {
            view.getLayoutParams().height =
                    recyclerView.getWidth() / ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        MediaItem item = mediaList.get(position);
        Glide.with(context)
                .load(item.getName())
                .centerCrop()
                .into(holder.thumb);

        if (mediaType == MediaLoader.TYPE_VIDEO) {
            long seconds = item.getCreatedAt() / 1000;
            holder.badge.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            holder.badge.setVisibility(View.VISIBLE);
        } else if (mediaType == MediaLoader.TYPE_GIF) {
            holder.badge.setText("GIF");
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // Pick numbers are one-based positions in selected, matched by item name: the third name
        // added shows 3, and a name not in the list shows no number.
        int order = multiSelect ? selected.indexOf(item.getName()) : -1;
        if (order >= 0) {
            holder.order.setText(String.valueOf(order + 1));
            holder.order.setVisibility(View.VISIBLE);
        } else {
            holder.order.setVisibility(View.GONE);
        }

        // The listener field is read at tap time, so a listener set after binding still gets the
        // tap; the item bound here is passed, not a position.
        holder.itemView.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onMediaSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView badge;
        TextView order;

        MediaHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_media_thumb);
            badge = itemView.findViewById(R.id.tv_media_badge);
            order = itemView.findViewById(R.id.tv_media_order);
        }
    }
}
