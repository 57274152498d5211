/*
 * Concrete binding for the fullscreen gallery item, which has no variables and no observed fields,
 * so its binding work is only a dirty flag. The constructor maps the inflated views into a
 * two-slot array, hands them to the superclass and requests a rebind, and executeBindings then
 * clears the flag. hasPendingBindings is true from each invalidateAll until the next
 * executeBindings.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.v9.media.ZoomableImageView;

public class ItemImageGalleryFullscreenBindingImpl extends ItemImageGalleryFullscreenBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 1 of the bindings array gets the view with R.id.imageView. Slot 0 is the root,
        // which is why mapBindings is asked for 2 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 1);
    }

    public ItemImageGalleryFullscreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public ItemImageGalleryFullscreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ZoomableImageView) bindings[1]
            , (FrameLayout) bindings[0]
            );
        // The root's tag is cleared, and then this binding is registered on the root view so later
        // lookups on that view find this instance.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
