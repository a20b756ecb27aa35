/*
 * Shows the colors from the text_colors array resource as a list of card swatches and reports the
 * tapped color to a registered listener. The constructor copies the colors into an int array once
 * and converts a 4 dp elevation to pixels. onBindViewHolder paints each card from that array and
 * attaches its click handler, and getItemCount returns the array's length. The listener is read
 * when a click happens, so it can be set before or after the list is shown.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.util.DensityUtil;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private Context context;
    private int[] colors;
    private int cardElevation;
    private OnColorSelectedListener listener;

    public ColorAdapter(Context context) {
        this.context = context;
        // The colors are copied into a plain int array so the TypedArray can be recycled at once;
        // an entry that is not defined yields the default 0.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.text_colors);
        colors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            colors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        // Computed in pixels once, because setCardElevation takes pixels.
        cardElevation = DensityUtil.dpToPx(this.context, 4.0F);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.image_text_color_item, parent, false);
        return new ColorViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
        ((CardView) holder.itemView).setCardElevation(position == 0 ? cardElevation : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) listener.onColorSelected(colors[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        public View backgroundView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.bg_view);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
}
