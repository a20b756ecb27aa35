/*
 * Binds the GIF maker layout's twenty-seven id-bearing views into the fields of
 * ActivityGifMakerBinding; the layout has no expressions, so binding only means locating views.
 * mapBindings walks the view tree once and fills a 28-slot array using sViewsWithIds, the private
 * constructor casts each slot to its field type, and the root is tagged with this binding. After
 * that, the only moving part is mDirtyFlags, which invalidateAll, executeBindings and
 * hasPendingBindings set, clear and test under the instance lock.
 */
package com.jaltetix.photo.editor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.gif.GifSurfaceView;
import com.jaltetix.photo.editor.img.view.ImpactTextView;

public class ActivityGifMakerBindingImpl extends ActivityGifMakerBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These numbers are array slots 1 to 27 and differ from field order, so the casts in the
        // constructor must use them; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_bottom, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_save, 4);
        sViewsWithIds.put(R.id.main_menu, 5);
        sViewsWithIds.put(R.id.ll_speed, 6);
        sViewsWithIds.put(R.id.ll_crop, 7);
        sViewsWithIds.put(R.id.ll_sticker, 8);
        sViewsWithIds.put(R.id.ll_manage, 9);
        sViewsWithIds.put(R.id.ll_text, 10);
        sViewsWithIds.put(R.id.ll_draw, 11);
        sViewsWithIds.put(R.id.ll_filter, 12);
        sViewsWithIds.put(R.id.ll_adjust, 13);
        sViewsWithIds.put(R.id.ll_focus, 14);
        sViewsWithIds.put(R.id.ll_mosaic, 15);
        sViewsWithIds.put(R.id.rv_manager, 16);
        sViewsWithIds.put(R.id.ll_pic_seek, 17);
        sViewsWithIds.put(R.id.iv_play, 18);
        sViewsWithIds.put(R.id.tv_pic_progress, 19);
        sViewsWithIds.put(R.id.sb_pic, 20);
        sViewsWithIds.put(R.id.tv_pic_size, 21);
        sViewsWithIds.put(R.id.gifSurfaceView, 22);
        sViewsWithIds.put(R.id.ll_speed_seek, 23);
        sViewsWithIds.put(R.id.tv_cur_speed, 24);
        sViewsWithIds.put(R.id.sb_speed, 25);
        sViewsWithIds.put(R.id.avLoading, 26);
        sViewsWithIds.put(R.id.fl_container, 27);
    }
    // views
    private final ConstraintLayout rootLayout;

    public ActivityGifMakerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 28 is the root's slot plus the 27 ids mapped above, so adding an id means raising it.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ActivityGifMakerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments match the superclass order: slot 26, the avLoading view, becomes
        // avLoadingIndicator, and slot 27, fl_container, becomes flContainer. Both of those casts
        // use full class names because the types are not imported.
        super(bindingComponent, root, 0
            , (com.wang.avi.AVLoadingIndicatorView) bindings[26]
            , (android.widget.FrameLayout) bindings[27]
            , (GifSurfaceView) bindings[22]
            , (ImageView) bindings[2]
            , (ImageView) bindings[18]
            , (ImageView) bindings[4]
            , (ImpactTextView) bindings[13]
            , (LinearLayout) bindings[1]
            , (ImpactTextView) bindings[7]
            , (ImpactTextView) bindings[11]
            , (ImpactTextView) bindings[12]
            , (ImpactTextView) bindings[14]
            , (ImpactTextView) bindings[9]
            , (ImpactTextView) bindings[15]
            , (LinearLayout) bindings[17]
            , (ImpactTextView) bindings[6]
            , (LinearLayout) bindings[23]
            , (ImpactTextView) bindings[8]
            , (ImpactTextView) bindings[10]
            , (HorizontalScrollView) bindings[5]
            , (RecyclerView) bindings[16]
            , (SeekBar) bindings[20]
            , (AppCompatSeekBar) bindings[25]
            , (ImpactTextView) bindings[24]
            , (ImpactTextView) bindings[19]
            , (ImpactTextView) bindings[21]
            , (ImpactTextView) bindings[3]
            );
        // The root occupies slot 0 and must be a ConstraintLayout, or this cast throws
        // ClassCastException.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so the first rebind is requested only after every field and the root tag are
        // set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Locked so that a flag set by invalidateAll on another thread is seen here; since the
        // field starts all ones, this returns true until the first executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so no variable id is accepted.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observable fields are tracked (local field count 0), so no change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is written to any view; clearing the flag is the whole bind step.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
