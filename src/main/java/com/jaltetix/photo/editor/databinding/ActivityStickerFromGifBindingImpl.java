/*
 * Binds the sticker-from-GIF layout, whose only id-bearing view is fl_container, into the
 * flContainer field without evaluating expressions. mapBindings fills a two-slot array, with slot
 * 0 the ConstraintLayout root and slot 1 the container. The private constructor casts both, tags
 * the root and schedules one rebind through invalidateAll. mDirtyFlags holds the pending state
 * that executeBindings clears.
 */
package com.jaltetix.photo.editor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaltetix.photo.editor.collage.maker.R;

public class ActivityStickerFromGifBindingImpl extends ActivityStickerFromGifBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_container, 1);
    }
    // views
    private final ConstraintLayout rootLayout;

    public ActivityStickerFromGifBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size 2 is slot 0 for the root plus slot 1 for fl_container.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityStickerFromGifBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Cast to the full FrameLayout name because that class is not imported here.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        synchronized(this) {
            // True from construction until executeBindings runs, since both the field initializer
            // and invalidateAll leave the flag non-zero.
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
