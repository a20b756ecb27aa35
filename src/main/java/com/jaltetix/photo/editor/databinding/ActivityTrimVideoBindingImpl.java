/*
 * Binds the trim-video layout's two id-bearing views into ActivityTrimVideoBinding's fields with
 * no data expressions. mapBindings fills a three-slot array from sViewsWithIds, and the private
 * constructor casts the slots into the superclass fields and tags the root. invalidateAll then
 * leaves one rebind pending until executeBindings clears mDirtyFlags.
 */
package com.jaltetix.photo.editor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaltetix.photo.editor.collage.maker.R;

public class ActivityTrimVideoBindingImpl extends ActivityTrimVideoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The view with id videoTimeLine takes slot 1 and ends up in the videoTrimView field;
        // fl_container takes slot 2.
        sViewsWithIds.put(R.id.videoTimeLine, 1);
        sViewsWithIds.put(R.id.fl_container, 2);
    }
    // views
    private final ConstraintLayout rootLayout;

    public ActivityTrimVideoBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityTrimVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order is reversed from slot order: slot 2 goes first, to flContainer, then slot
        // 1 goes to videoTrimView.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (com.jaltetix.photo.editor.gif.trim.VideoTrimView) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag; setRootTag then stores this binding on the root view in its
        // place.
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
