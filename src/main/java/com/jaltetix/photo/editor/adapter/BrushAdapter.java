/*
 * Shows a fixed row of seven brush icons, marks one as selected and reports each tap to a
 * BrushSelectListener. The icon array and the path array are indexed in parallel. A tapped
 * position therefore picks both the drawable shown and the asset path passed on. The listener also
 * gets two flags derived from the position: 0 means eraser and 1 means plain colour.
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

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushHolder>{
	
	private Context context;
	/**
	 * Drawable shown for each row. Its length sets the item count, so brushPaths must keep at
	 * least as many entries.
	 */
	private int[] brushIcons = new int[]{
			R.drawable.ic_eraser_png,
			R.drawable.ic_draw_color,
			R.drawable.ic_draw_fruits,
			R.drawable.ic_draw_emoji,
			R.drawable.ic_draw_bubble,
			R.drawable.ic_draw_duck,
			R.drawable.ic_draw_maple,
	};
	
	/**
	 * Asset path handed to the listener for the row with the same index. Rows 0 and 1 share one
	 * path, and only the isEraser and isColor flags tell them apart.
	 */
	private String[] brushPaths = new String[]{
			"drawRes/paintBrush/paintBrush0.png",
			"drawRes/paintBrush/paintBrush0.png",
			"drawRes/paintBrush/fruit.png",
			"drawRes/paintBrush/emoji.png",
			"drawRes/paintBrush/bubble.png",
			"drawRes/paintBrush/duck.png",
			"drawRes/paintBrush/maple.png",
	};
	
	private BrushSelectListener listener;
    /**
     * Starts at 2, so the third brush shows as selected before any tap.
     */
    private int selected = 2;
	
	public BrushAdapter(Context c, BrushSelectListener l){
		context = c;
		listener = l;
	}

	@Override
	public int getItemCount() {
		return brushIcons.length;
	}

	@Override
	public void onBindViewHolder(BrushHolder holder, final int position) {
        Glide.with(context).load(brushIcons[position]).into(holder.image);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The old row is refreshed before selected moves and the new row after it, so on
                // rebind the old row hides its tick and the new row shows it.
                notifyItemChanged(selected);
                selected = position;
                notifyItemChanged(selected);
				if(listener != null){
					// Example: a tap on row 1 sends (1, false, true,
					// "drawRes/paintBrush/paintBrush0.png").
					listener.onBrushSelected(position, (position == 0), (position == 1), brushPaths[position]);
				}
			}
		});

        holder.selectedIcon.setVisibility(selected == position ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public BrushHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.image_draw_item,parent, false);
		BrushHolder holder = new BrushHolder(convertView);
		holder.selectedIcon = convertView.findViewById(R.id.iv_selected);
		holder.image = convertView.findViewById(R.id.sdv_image);
		return holder;
	}
	
	public interface BrushSelectListener{
		void onBrushSelected(int position, boolean isEraser, boolean isColor, String path);
	}
	
	static class BrushHolder extends RecyclerView.ViewHolder {
		ImageView image, selectedIcon;
		
		public BrushHolder(View convertView) {
			super(convertView);
		}
	}
}
