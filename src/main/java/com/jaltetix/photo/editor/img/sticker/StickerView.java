package com.jaltetix.photo.editor.img.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds bitmap stickers keyed by increasing id, the bitmap counterpart of TextDrawLayout. Items draw
 * in insertion order, so later ones paint on top. At most one item, currentItem, is selected.
 */
public class StickerView extends View {
    private static final int STATE_NONE = 0;
    private static final int STATE_MOVE = 1;
    private static final int STATE_ROTATE = 2;
    private static final int STATE_DELETE = 3;

    private int idCounter;
    private int state = STATE_NONE;
    private float lastX;
    private float lastY;
    private StickerItem currentItem;
    private LinkedHashMap<Integer, StickerItem> items = new LinkedHashMap<>();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The new sticker is centred and selected. Null is ignored.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        StickerItem item = new StickerItem(getContext());
        item.init(bitmap, this);
        select(item);
        items.put(++idCounter, item);
        invalidate();
    }

    /**
     * Drops every sticker. The bitmaps belong to the callers (Glide or the asset loader) and are
     * not recycled here.
     */
    public void clear() {
        items.clear();
        currentItem = null;
        invalidate();
    }

    /**
     * The live map; its order is the drawing order.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return items;
    }

    private void select(StickerItem item) {
        if (currentItem != null) {
            currentItem.selected = false;
        }
        currentItem = item;
        if (item != null) {
            item.selected = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : items.values()) {
            item.draw(canvas);
        }
    }

    /**
     * Down on the selected item's delete handle deletes it on up; on its rotate handle starts
     * scaling and rotating; on an item (topmost first) selects it and starts moving it. Down on
     * empty space clears the selection and lets the gesture pass to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                if (currentItem != null && currentItem.deleteHitRect.contains(x, y)) {
                    state = STATE_DELETE;
                    return true;
                }
                if (currentItem != null && currentItem.rotateHitRect.contains(x, y)) {
                    state = STATE_ROTATE;
                    return true;
                }
                List<StickerItem> list = new ArrayList<>(items.values());
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).contains(x, y)) {
                        select(list.get(i));
                        state = STATE_MOVE;
                        invalidate();
                        return true;
                    }
                }
                select(null);
                state = STATE_NONE;
                invalidate();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_MOVE) {
                    currentItem.translate(x - lastX, y - lastY);
                } else if (state == STATE_ROTATE) {
                    currentItem.scaleAndRotate(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (state == STATE_DELETE && currentItem.deleteHitRect.contains(x, y)) {
                    items.values().remove(currentItem);
                    currentItem = null;
                    invalidate();
                }
                state = STATE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                state = STATE_NONE;
                return true;
        }
        return true;
    }
}
