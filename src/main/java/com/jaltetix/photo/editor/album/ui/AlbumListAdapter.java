/*
 * Fills a list widget with one row per MediaCategory, showing the album cover (loaded by Glide),
 * title and item count. Rows are inflated from item_album and reused through a ViewHolder kept in
 * each row's tag. The list given to setAlbums is the adapter's data, read directly by getCount,
 * getItem and getView.
 */
package com.jaltetix.photo.editor.album.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.media.data.MediaCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder list: cover, title and item count of each album.
 */
public class AlbumListAdapter extends BaseAdapter {

    private final Context context;
    private List<MediaCategory> albums = new ArrayList<>();

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later change to that list shows only
     * after another notifyDataSetChanged; the list must not be null, since getCount calls size on
     * it.
     */
    public void setAlbums(List<MediaCategory> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public List<MediaCategory> getAlbums() {
        return albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow an album when setAlbums reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder stored as the tag; a reused row hands the holder back, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MediaCategory album = albums.get(position);
        Glide.with(context)
                .load(album.getCover())
                .centerCrop()
                .into(holder.cover);
        holder.title.setText(album.getTitle());
        holder.count.setText(String.valueOf(album.getCount()));
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView count;

        ViewHolder(View itemView) {
            cover = itemView.findViewById(R.id.iv_album_cover);
            title = itemView.findViewById(R.id.tv_album_title);
            count = itemView.findViewById(R.id.tv_album_count);
        }
    }
}
