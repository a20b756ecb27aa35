/*
 * Custom view that stacks text stickers and lets the user select, drag, resize, edit and delete
 * them by touch. Stickers live in an insertion-ordered map keyed by an increasing id, which sets
 * draw order. At most one sticker is current, tracked both as currentItem and by its key in
 * selectedId. onTouchEvent first feeds every event to a GestureDetector whose listener settles
 * taps (select, delete, edit, deselect), then runs its own move and resize drag on the current
 * sticker. Setters change the current sticker's style, rebuild its bitmap and redraw.
 */
package com.jaltetix.photo.editor.img.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TextDrawLayout extends View {

    /**
     * STATE_RESIZE marks a drag that started on the resize handle, and STATE_MOVE marks a drag
     * that started on the item body.
     */
    private static int STATE_NONE = 0;
    private static int STATE_MOVE = 1;
    /**
     * STATE_DELETE, STATE_SELECT and STATE_CLEAR are set only inside onSingleTapConfirmed, which
     * applies the matching action and resets to STATE_NONE before returning.
     */
    private static int STATE_DELETE = 2;
    private static int STATE_RESIZE = 3;
    private static int STATE_REFRESH = 4;
    private static int STATE_SELECT = 5;
    private static int STATE_CLEAR = 6;

    /**
     * Pre-incremented in addText, so ids start at 1 and are not reused after a delete; -1 in
     * selectedId means no selection.
     */
    private int idCounter;
    private GestureDetector gestureDetector;
    private TextSticker currentItem;
    /**
     * Shared between onTouchEvent and the gesture listener; a drag state set on ACTION_DOWN lasts
     * until ACTION_UP or ACTION_CANCEL.
     */
    private int state;
    private float lastX;
    private float lastY;
    private Paint paint = new Paint();
    private int selectedId = -1;
    /**
     * Iteration follows insertion order, so later stickers draw on top, and hit tests that want
     * the topmost sticker walk the entries backwards.
     */
    private LinkedHashMap<Integer, TextSticker> items = new LinkedHashMap<>();
    private OnEditListener editListener;

    public TextDrawLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.state = STATE_NONE;
        this.paint.setColor(Color.RED);
        this.paint.setAlpha(100);
        this.gestureDetector = new GestureDetector(getContext(), new TextGestureListener());
    }

    /**
     * Hands out the live map, so changes a caller makes show up in the next draw.
     */
    public LinkedHashMap<Integer, TextSticker> getBank() {
        return this.items;
    }

    public String getText() {
        return this.currentItem != null ? this.currentItem.getText() : "";
    }

    /**
     * The new sticker is centered, takes the next id and becomes current; the previously current
     * sticker loses its selected flag first.
     */
    public void addText() {
        TextSticker item = new TextSticker(getContext());
        item.updateBitmap();
        item.centerInView(this);

        if (this.currentItem != null) {
            this.currentItem.selected = false;
        }

        this.selectedId = ++this.idCounter;
        this.currentItem = item;
        this.items.put(this.idCounter, item);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Set<Integer> set = this.items.keySet();
        Iterator<Integer> iterator = set.iterator();

        while (iterator.hasNext()) {
            int id = iterator.next();
            this.items.get(id).draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so its tap callbacks still fire when this method
        // claims the gesture for dragging.
        boolean handled = this.gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.state == STATE_RESIZE || this.state == STATE_MOVE) {
                    this.state = STATE_NONE;
                    // Ending a drag overrides the detector's result and returns false for the
                    // final event.
                    handled = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // With nothing selected, the detector's onDown result decides; if it is false,
                // Android sends no further events of this gesture to the view.
                if (this.currentItem == null) {
                    return handled;
                } else if (this.currentItem.resizeRect.contains(x, y)) {
                    handled = true;
                    this.state = STATE_RESIZE;
                    this.lastX = x;
                    this.lastY = y;
                    return handled;
                } else {
                    // A press outside the current sticker starts no drag; taps there are left to
                    // the gesture listener.
                    if (!this.currentItem.bounds.contains(x, y)) {
                        return handled;
                    }

                    handled = true;
                    this.state = STATE_MOVE;
                    this.lastX = x;
                    this.lastY = y;
                    return handled;
                }
            case MotionEvent.ACTION_MOVE:
                if (this.state == STATE_MOVE) {
                    // Deltas are measured from the previous MOVE, not from the press point, so
                    // each step applies only new movement; for example, x going 100 to 104 to 110
                    // translates by 4 and then by 6.
                    float dx = x - this.lastX;
                    float dy = y - this.lastY;
                    if (this.currentItem != null) {
                        this.currentItem.translate(dx, dy);
                        invalidate();
                    }

                    this.lastX = x;
                    this.lastY = y;
                } else if (this.state == STATE_RESIZE) {
                    float dx = x - this.lastX;
                    float dy = y - this.lastY;
                    if (this.currentItem != null) {
                        // The same per-step delta drives scaling and rotation of the current
                        // sticker instead of moving it.
                        this.currentItem.scaleAndRotate(dx, dy);
                        invalidate();
                    }

                    this.lastX = x;
                    this.lastY = y;
                }
                // Every MOVE event is claimed, even when no drag is in progress.
                handled = true;
                break;
        }

        return handled;
    }

    public boolean hasSelection() {
        return this.currentItem != null;
    }

    /**
     * Drops the current sticker when the new text is empty and empty is false; for example,
     * updateText(false, "") removes it, while updateText(true, "") keeps it with empty text.
     */
    public void updateText(boolean empty, String text) {
        if (this.currentItem != null) {
            if (TextUtils.isEmpty(text) && !empty) {
                // Removes the right entry only while selectedId equals currentItem's key in the
                // map.
                this.items.remove(this.selectedId);
                this.selectedId = -1;
                this.currentItem = null;
            } else {
                this.currentItem.setText(text);
                this.currentItem.updateBitmap();
            }

            invalidate();
        }
    }

    public void setOnEditListener(OnEditListener listener) {
        this.editListener = listener;
    }

    public void setTextColor(int color) {
        if (this.currentItem != null) {
            // Solid colour and image fill exclude each other: picking a colour turns image fill
            // off, and setTextImage turns it back on.
            this.currentItem.getStyle().useImage = false;
            this.currentItem.getStyle().textColor = color;
            this.currentItem.updateBitmap();
            invalidate();
        }
    }

    public void setTextImage(int resId) {
        if (this.currentItem != null) {
            this.currentItem.getStyle().useImage = true;
            this.currentItem.getStyle().imageResId = resId;
            this.currentItem.updateBitmap();
            invalidate();
        }
    }

    public void setTextOpacity(int opacity) {
        if (this.currentItem != null) {
            // Opacity only triggers a redraw and does not rebuild the bitmap, unlike the other
            // style setters.
            this.currentItem.getStyle().opacity = opacity;
            invalidate();
        }
    }

    public void setTextShadowColor(int color) {
        if (this.currentItem != null) {
            this.currentItem.getStyle().shadowColor = color;
            this.currentItem.updateBitmap();
            invalidate();
        }
    }

    public void setTextShadowOffset(float offset) {
        if (this.currentItem != null) {
            this.currentItem.getStyle().shadowOffset = offset;
            this.currentItem.updateBitmap();
            invalidate();
        }
    }

    public void setTextStrokeColor(int color) {
        if (this.currentItem != null) {
            this.currentItem.getStyle().strokeColor = color;
            this.currentItem.updateBitmap();
            invalidate();
        }
    }

    public void setTextStrokeSize(float size) {
        if (this.currentItem != null) {
            this.currentItem.getStyle().strokeSize = size;
            this.currentItem.updateBitmap();
            invalidate();
        }
    }

    public void setTextTypeface(Typeface typeface) {
        if (this.currentItem != null) {
            this.currentItem.setTypeface(typeface);
            this.currentItem.updateBitmap();
            invalidate();
        }
    }

    public interface OnEditListener {
        void onEdit();
    }

    /**
     * Decides what taps do; with nothing selected, onDown's result becomes what onTouchEvent
     * returns for the press.
     */
    class TextGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The sticker found by the current tap, held until the select branch makes it current.
         */
        TextSticker tappedItem;

        @Override
        public boolean onDown(MotionEvent event) {
            boolean handled = true;
            float x = event.getX();
            float y = event.getY();


            // With no selection, the press is claimed only if it lands on some sticker.
            if (currentItem == null) {
                ArrayList<Map.Entry<Integer, TextSticker>> entries = new ArrayList<>(items.entrySet());

                for (int i = entries.size() - 1; i >= 0; i--) {
                    Map.Entry<Integer, TextSticker> entry = entries.get(i);
                    TextSticker item = entry.getValue();
                    if (item.bounds.contains(x, y)) {
                        return handled;
                    }
                }

                return false;
            } else {
                // The delete handle is checked ahead of any item body.
                if (currentItem.deleteHitRect.contains(x, y)) {
                    handled = true;
                } else {
                    // Hitting a sticker other than the current one claims the press so that a
                    // following tap can select it.
                    Set<Integer> ids = items.keySet();
                    Iterator<Integer> iterator = ids.iterator();

                    while (iterator.hasNext()) {
                        int id = iterator.next();
                        TextSticker item = items.get(id);

                        if (currentItem != item && item.bounds.contains(x, y)) {
                            handled = true;
                            return handled;
                        }
                    }

                    handled = false;
                }

                if (!handled) {
                    // Only a touch outside the current item is claimed here
                    handled = !currentItem.bounds.contains(x, y);
                }

                return handled;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            boolean done = false;
            this.tappedItem = null;
            // With no selection, the topmost sticker under the tap becomes selected; a miss
            // changes nothing.
            if (currentItem == null) {
                ArrayList<Map.Entry<Integer, TextSticker>> entries = new ArrayList<>(items.entrySet());
                for (int i = entries.size() - 1; i >= 0; i--) {
                    Map.Entry<Integer, TextSticker> entry = entries.get(i);
                    TextSticker item = entry.getValue();
                    if (item.bounds.contains(x, y)) {
                        state = STATE_SELECT;
                        tappedItem = item;
                        selectedId = entry.getKey();
                        break;
                    }
                }
            } else {
                // A tap on the delete handle deletes the current item.
                if (currentItem.deleteHitRect.contains(x, y)) {
                    state = STATE_DELETE;
                    done = true;
                } else if (currentItem.bounds.contains(x, y)) {
                    // A tap on the current sticker's body asks the host to edit it and returns
                    // without changing state.
                    if (editListener != null) {
                        editListener.onEdit();
                    }
                    return true;
                } else {
                    // This walk goes in insertion order, so among overlapping stickers the
                    // earliest-added one is picked.
                    Set<Integer> ids = items.keySet();
                    Iterator<Integer> iterator = ids.iterator();

                    while (iterator.hasNext()) {
                        int id = iterator.next();
                        TextSticker item = items.get(id);

                        if (currentItem != item && item.bounds.contains(x, y)) {
                            state = STATE_SELECT;
                            done = true;
                            tappedItem = item;
                            selectedId = id;
                            break;
                        }
                    }
                }

                // A tap that hit neither the delete handle nor any sticker deselects the current
                // one.
                if (!done && !currentItem.bounds.contains(x, y)) {
                    state = STATE_CLEAR;
                }
            }

            if (state == STATE_SELECT) {
                if (currentItem != null) {
                    currentItem.selected = false;
                }

                currentItem = tappedItem;
                currentItem.selected = true;
                tappedItem = null;
                invalidate();
            } else if (state == STATE_DELETE) {
                // Removes by selectedId, which was set when this sticker was added or selected.
                items.remove(selectedId);
                selectedId = -1;
                currentItem = null;
                invalidate();
            } else if (state == STATE_REFRESH) {
                currentItem.flipHorizontal();
                invalidate();
            } else if (state == STATE_CLEAR) {
                currentItem.selected = false;
                currentItem = null;
                selectedId = -1;
                invalidate();
            }

            // Tap states last only for this call; resetting here keeps them from carrying into the
            // next touch.
            state = STATE_NONE;

            // Every confirmed tap is reported as consumed.
            return true;
        }
    }
}
