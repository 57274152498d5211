/*
 * Concrete binding for the fullscreen visual annotation layout. A static table maps eight child
 * view ids to slots 1 to 8, mapBindings walks the inflated tree into a nine-slot array with the
 * root at slot 0, and the second constructor casts each slot into the parent's fields. The layout
 * binds no variables or observables, so the dirty-flag cycle only marks a rebind as pending after
 * construction, and executeBindings only clears it.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXViewV4;
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationPhotoView;
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationWebClipLayout;

public class ActivityVisualAnnotationFullscreenBindingImpl extends ActivityVisualAnnotationFullscreenBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers must match the casts in the constructor below; for example,
        // annotationWebContainer is put at 5 and read back as bindings[5].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topBar, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.titleText, 3);
        sViewsWithIds.put(R.id.photoView, 4);
        sViewsWithIds.put(R.id.annotationWebContainer, 5);
        sViewsWithIds.put(R.id.annotationWebView, 6);
        sViewsWithIds.put(R.id.dragArea, 7);
        sViewsWithIds.put(R.id.dragIndicator, 8);
    }

    public ActivityVisualAnnotationFullscreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array size: the root at slot 0 plus the eight ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ActivityVisualAnnotationFullscreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (VisualAnnotationWebClipLayout) bindings[5]
            , (TeXViewV4) bindings[6]
            , (AppCompatImageView) bindings[2]
            , (FrameLayout) bindings[7]
            , (View) bindings[8]
            , (VisualAnnotationPhotoView) bindings[4]
            , (ConstraintLayout) bindings[0]
            , (AppCompatTextView) bindings[3]
            , (ConstraintLayout) bindings[1]
            );
        // Clears the data binding tag that inflation left on the root view; setRootTag then
        // records this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers run after super returns, so mDirtyFlags is all ones here;
        // invalidateAll narrows it to 0x1 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Either nonzero value, the initial all-ones or this 0x1, makes hasPendingBindings
                // report true until executeBindings resets it to 0.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The binding has no variable fields, so nothing is stored, yet every variableId is
        // reported as set.
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0 and no observables are registered, so no change ever triggers
        // a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No expressions are evaluated; the pass only resets the flags, which ends the pending
            // state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
