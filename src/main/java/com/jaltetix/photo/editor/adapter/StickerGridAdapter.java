/*
 * Shows the stickers of one StickerCategory as a grid of images loaded from URLs built once at
 * construction. On tap it hands the listener the bitmap already decoded into that cell, instead of
 * loading the image again. A cell whose image has not finished loading reports nothing.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.StickerCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerGridHolder> {

	private Context context;
	private StickerGridListener listener;
	private StickerCategory category;
	private List<String> paths;
	
	public StickerGridAdapter(Context c, StickerGridListener l, StickerCategory category){
		this.context = c;
		this.category = category;

		listener = l;

		// Paths are built once here, so a later change to the category's values does not change
		// this list.
		loadPaths();
	}

	// Builds the image URLs for the category's numbered stickers
	private void loadPaths(){
		paths = new ArrayList<>();
		// A getBit of 2 pads numbers to two digits and any other value to three. Example: with
		// category "x", bit 3 and number 7, the URL is the base URL followed by "x/x_007.png".
		String format = category.getBit() == 2 ? "%02d" : "%03d";
		StringBuilder sb = new StringBuilder();
		// Both start and end are included. If start is greater than end, the list is empty and the
		// grid shows nothing.
		for(int i=category.getStart();i<=category.getEnd();i++){
			// One builder is reused for every URL, so it is cleared first.
			sb.setLength(0);
			sb.append(category.getBaseUrl());
			sb.append(category.getCategory());
			sb.append("/");
			sb.append(category.getCategory())
					.append("_")
					.append(String.format(Locale.US, format, i))
					.append(".png");
            paths.add(sb.toString());
		}
	}

	@Override
	public void onBindViewHolder(StickerGridHolder holder, final int position) {
		Uri uri = Uri.parse(paths.get(position));
        Glide.with(context)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.image);

		holder.itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null){
				    // The drawable is read at tap time. Only a BitmapDrawable yields a bitmap; a
				    // null or any other drawable sends nothing.
				    Drawable drawable = holder.image.getDrawable();
				    if(drawable != null && drawable instanceof BitmapDrawable) {
                        listener.onBitmapSelected(position, ((BitmapDrawable)drawable).getBitmap());
                    }
				}
			}
		});
	}

	@Override
	public StickerGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_sticker, parent, false);
		StickerGridHolder holder = new StickerGridHolder(convertView);
		holder.image = convertView.findViewById(R.id.sdv_image);
		return holder;
	}

	@Override
	public int getItemCount() {
		return paths == null ? 0 : paths.size();
	}

	public interface StickerGridListener{
		void onBitmapSelected(int index, Bitmap bitmap);
	}
	
	static class StickerGridHolder extends RecyclerView.ViewHolder {
		ImageView image;

		public StickerGridHolder(View convertView) {
			super(convertView);
		}
	}
}
