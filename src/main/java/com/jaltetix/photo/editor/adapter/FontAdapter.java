/*
 * Lists a "Default" entry followed by every FontItem, each previewed in its own typeface, and
 * highlights one selected row. Position 0 means no font and position n maps to fonts[n - 1], so
 * getItemCount is the font count plus one. selectedPosition is the only selection state. A click
 * redraws the previously selected row and the new one, then passes the chosen FontItem to the
 * listener, or null for Default. The accent and sub-text colors are read once at construction from
 * the application instance.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.text.font.FontItem;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    /**
     * Resources and inflation go through the application instance, not through the constructor
     * argument.
     */
    private Context context = StickerApp.getInstance();
    private List<FontItem> fonts;
    /**
     * Starts at 0, so Default is highlighted until the first click.
     */
    private int selectedPosition;
    private OnFontSelectedListener listener;
    private final int colorAccent;
    private final int subTextColor;

    public FontAdapter(Context context, List<FontItem> fonts) {
        this.fonts = fonts;
        colorAccent = this.context.getResources().getColor(R.color.colorAccent);
        subTextColor = this.context.getResources().getColor(R.color.sub_text);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.image_text_font_item, parent, false);
        FontViewHolder holder = new FontViewHolder(layout);
        // The two TextViews are looked up once per holder and reused on every bind.
        holder.fontName = layout.findViewById(R.id.tv_font_name);
        holder.font = layout.findViewById(R.id.tv_font);
        return holder;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        FontItem font = null;
        // Position 0 is the default typeface; fonts start at position 1
        if (position == 0) {
            holder.fontName.setText("Default");
            // A null typeface puts the preview back on the system default, which a recycled holder
            // may need after showing a custom font.
            holder.font.setTypeface(null);
        } else {
            font = fonts.get(position - 1);
            holder.fontName.setText(font.getName());
            holder.font.setTypeface(font.getTypeface());
        }
        if (position == selectedPosition) {
            holder.fontName.setTextColor(colorAccent);
            holder.font.setTextColor(colorAccent);
            holder.font.setBackgroundResource(R.drawable.item_font_text_bg_selected);
        } else {
            holder.fontName.setTextColor(subTextColor);
            holder.font.setTextColor(subTextColor);
            holder.font.setBackgroundResource(R.drawable.item_font_text_bg);
        }
        // The anonymous listener needs an effectively final copy; it stays null for the Default
        // row.
        FontItem finalFont = font;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is notified before selectedPosition is reassigned so that both rows
                // rebind. For example, after a click on row 3 while row 0 is selected, row 0
                // redraws in sub_text and row 3 in accent.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                if (listener != null) listener.onFontSelected(finalFont);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the Default entry; for example, 5 fonts give 6 rows.
        return fonts.size() + 1;
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontName;
        TextView font;

        public FontViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnFontSelectedListener {
        void onFontSelected(FontItem font);
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }
}
