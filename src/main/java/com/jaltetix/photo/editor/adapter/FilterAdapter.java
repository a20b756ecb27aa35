/*
 * Lists filters as thumbnails of one source bitmap. On first bind each thumbnail is rendered off
 * screen in the background, then kept in a cache keyed by filter name. Binding either shows the
 * cached bitmap or starts a task that clears the image, renders the filter at the source size and
 * stores the result. The task shows that result only if the holder still sits at the same
 * position. A tap moves the highlighted background to the new row and tells the listener which
 * filter was picked; tapping the row already highlighted does nothing.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.render.type.FilterType;
import com.jaltetix.photo.editor.img.FilterRenderer;
import com.jaltetix.photo.editor.img.OffscreenRenderer;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import java.util.HashMap;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
	
	private List<FilterType> filters;
	private Context context;
	private Bitmap sourceBitmap;
	private FilterSelectListener listener;
	/**
	 * Row whose image panel gets the selected background; row 0 starts selected.
	 */
	private int selectedPosition = 0;
	
	// Rendered thumbnails keyed by filter name
	private HashMap<String, Bitmap> thumbnailCache;
	
	public FilterAdapter(Context c, List<FilterType> filters, Bitmap bitmap){
		this.filters = filters;
		this.context = c;
		this.sourceBitmap = bitmap;
		thumbnailCache = new HashMap<>();
	}

	@Override
	public int getItemCount() {
        return filters == null ? 0 : filters.size();
	}

	@Override
	public void onBindViewHolder(final FilterHolder holder, final int position) {
		final FilterType filter = filters.get(position);
		final String name = filter.name();
		// The key is name(), so two list entries holding the same enum value share one render.
		if(thumbnailCache.containsKey(name)){	
			holder.thumb.setImageBitmap(thumbnailCache.get(name));
		} else{
			new ParallelAsyncTask<FilterType, Void, Bitmap>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Clears a recycled holder's previous thumbnail while the render runs.
					holder.thumb.setImageBitmap(null);
				}
				
				@Override
				protected Bitmap doInBackground(FilterType... params) {
					// Each render builds its own renderer pair at the full source width and
					// height, and releases the offscreen one only after the bitmap has been
					// captured.
					FilterRenderer f = new FilterRenderer(context, sourceBitmap, filter);

					OffscreenRenderer or = new OffscreenRenderer(sourceBitmap.getWidth(),
							sourceBitmap.getHeight());
					or.setRenderer(f);

					Bitmap result = or.captureBitmap();

					or.release();
					return result;
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					// The result is cached even if the row has scrolled away, so a later bind of
					// this filter skips rendering.
					thumbnailCache.put(name, result);
					// A holder recycled for another row meanwhile keeps that row's thumbnail.
					if (holder.getAdapterPosition() == position) {
						holder.thumb.setImageBitmap(result);
					}
				}
				
			}.execute(filter);
		}
		
		holder.name.setText(filter.name());
		if(position == selectedPosition){
			holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
		} else{
			holder.imagePanel.setBackgroundResource(0);
		}
		
		holder.root.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Returns before the listener call, so repeated taps on the current row send no
				// event.
				if(selectedPosition == position) {
					return;
				} else{
					int lastPosition = selectedPosition;
					selectedPosition = position;
					// Both rows are rebound, so the old one loses the selected background and the
					// new one gains it.
					notifyItemChanged(lastPosition);
					notifyItemChanged(position);
				}
				
				if(listener != null){
					listener.onFilterSelected(filters.get(position));
				}
			}
		});
	}
	
	/**
	 * The listener may stay null; taps then only move the highlight.
	 */
	public void setOnFilterSelectListener(FilterSelectListener l){
		listener = l;
	}
	
	@Override
	public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false);
		FilterHolder holder = new FilterHolder(convertView);
		holder.thumb = convertView.findViewById(R.id.filter_thumb_image);
		holder.name = convertView.findViewById(R.id.filter_thumb_name);
		holder.root = convertView.findViewById(R.id.filter_root);
		holder.imagePanel = convertView.findViewById(R.id.filter_img_panel);
		return holder;
	}
	
	class FilterHolder extends RecyclerView.ViewHolder {
		ImageView thumb;
		TextView name;
		FrameLayout root;
		FrameLayout imagePanel;

		public FilterHolder(View convertView) {
			super(convertView);
		}
	}
	
	public interface FilterSelectListener{
		void onFilterSelected(FilterType t);
	}
}
