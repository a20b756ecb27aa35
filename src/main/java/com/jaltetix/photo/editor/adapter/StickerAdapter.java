/*
 * Shows a fixed grid of 21 bundled sticker images and reports each tap to a StickerSelectListener.
 * Each tap passes the row's index and the asset path at the same index. The icon array drives both
 * the item count and what is shown, and the path array supplies what is handed on, so the two must
 * keep the same length and order. No selection state is kept; every tap is passed straight
 * through.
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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
	
	private Context context;
	private StickerSelectListener listener;
	/**
	 * Drawables shown in the grid. Entry n pairs with entry n of stickerPaths, and this array's
	 * length sets the item count.
	 */
	private int[] stickerIcons = new int[]{
            R.drawable.sticker_1,
            R.drawable.sticker_2,
            R.drawable.sticker_3,
            R.drawable.sticker_4,
            R.drawable.sticker_5,
            R.drawable.sticker_6,
            R.drawable.sticker_7,
            R.drawable.sticker_8,
            R.drawable.sticker_9,
            R.drawable.sticker_10,
            R.drawable.sticker_11,
            R.drawable.sticker_12,
            R.drawable.sticker_13,
            R.drawable.sticker_14,
            R.drawable.sticker_15,
            R.drawable.sticker_16,
            R.drawable.sticker_17,
            R.drawable.sticker_18,
            R.drawable.sticker_19,
            R.drawable.sticker_20,
            R.drawable.sticker_21
	};
	
	/**
	 * Paths passed to the listener. Index n holds sticker_(n+1), so for example position 0 gives
	 * "sticker/sticker_1.webp".
	 */
	private String[] stickerPaths = new String[]{
            "sticker/sticker_1.webp",
            "sticker/sticker_2.webp",
            "sticker/sticker_3.webp",
            "sticker/sticker_4.webp",
            "sticker/sticker_5.webp",
            "sticker/sticker_6.webp",
            "sticker/sticker_7.webp",
            "sticker/sticker_8.webp",
            "sticker/sticker_9.webp",
            "sticker/sticker_10.webp",
            "sticker/sticker_11.webp",
            "sticker/sticker_12.webp",
            "sticker/sticker_13.webp",
            "sticker/sticker_14.webp",
            "sticker/sticker_15.webp",
            "sticker/sticker_16.webp",
            "sticker/sticker_17.webp",
            "sticker/sticker_18.webp",
            "sticker/sticker_19.webp",
            "sticker/sticker_20.webp",
            "sticker/sticker_21.webp"
	};
	
	/**
	 * The listener may be null; taps are then ignored.
	 */
	public StickerAdapter(Context c, StickerSelectListener l){
		context = c;
		listener = l;
	}

	@Override
	public int getItemCount() {
		return stickerIcons.length;
	}

	@Override
	public void onBindViewHolder(StickerHolder holder, final int position) {
		// Glide loads the drawable asynchronously and replaces any earlier request on this
		// recycled view.
		Glide.with(context).load(stickerIcons[position]).into(holder.image);
		// The click listener is set again on every bind, so a recycled view reports its current
		// position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onStickerSelected(position, stickerPaths[position]);
				}
			}
		});
	}

	@Override
	public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_sticker, parent, false);
		StickerHolder holder = new StickerHolder(convertView);
		holder.image = convertView.findViewById(R.id.sdv_image);
		return holder;
	}

	public interface StickerSelectListener{
		void onStickerSelected(int position, String path);
	}
	
	class StickerHolder extends RecyclerView.ViewHolder {
		ImageView image;

		public StickerHolder(View convertView) {
			super(convertView);
		}
	}
}
