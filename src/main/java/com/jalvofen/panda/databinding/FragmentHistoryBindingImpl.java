/*
 * Concrete binding for fragment_history that has no variables and no binding expressions. Its work
 * is mapping views into slots and tracking one dirty flag. The constructor builds a slot array
 * from `sViewsWithIds`, passes slots 1 and 2 to the base class as the title and RecyclerView, and
 * then invalidates. `invalidateAll` sets the flag and requests a rebind, `executeBindings` clears
 * it, and `hasPendingBindings` reports whether it is still set. Every access to `mDirtyFlags` is
 * synchronized on the binding.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.TitleView;

public class FragmentHistoryBindingImpl extends FragmentHistoryBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each id to its slot in the array built by `mapBindings`: `historyTitle` goes to 1
        // and `recyclerview` to 2, with slot 0 holding the root `LinearLayout`.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.historyTitle, 1);
        sViewsWithIds.put(R.id.recyclerview, 2);
    }
    /**
     * Starts at -1, with every bit set, so the binding counts as pending from the moment it is
     * created.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout mboundView0;

    public FragmentHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the slot array size: slot 0 for the root plus slots 1 and 2 from
        // `sViewsWithIds`.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public FragmentHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TitleView) bindings[1]
            , (RecyclerView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root view's tag before `setRootTag` ties the root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 1 and requests a rebind, so the first `executeBindings` runs
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps the write consistent with readers in `hasPendingBindings` and
        // `executeBindings`, which may run on another thread.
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
        // Always returns false, since this binding observes no fields that could change.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, running the bindings only clears the flag, after
            // which `hasPendingBindings` returns false until the next `invalidateAll`.
            mDirtyFlags = 0;
        }
    }
}
