/*
 * Concrete binding for the login button layout that holds no variables and observes no fields, so
 * its only state is a dirty-flag word guarded by the instance lock. The constructor maps the
 * tagged views, clears their tags and calls invalidateAll, which marks the binding dirty and
 * requests a rebind. executeBindings then just clears the flags, and hasPendingBindings reports
 * whether that has happened yet.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.grantland.widget.AutofitTextView;

public class ViewLoginButtonBindingImpl extends ViewLoginButtonBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    public long mDirtyFlags = -1L;

    public ViewLoginButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] root) {
        // mapBindings is asked for 2 slots. The constructor below takes slot 0 as ivLogin and slot
        // 1 as tvLogin.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public ViewLoginButtonBindingImpl(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        super(bindingComponent, root[0], 0
            , (AppCompatImageView) bindings[0]
            , (AutofitTextView) bindings[1]
            );
        // Clearing the tags removes the markers used during mapping, which frees each view's tag
        // for other uses.
        this.ivLogin.setTag(null);
        this.tvLogin.setTag(null);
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
}
