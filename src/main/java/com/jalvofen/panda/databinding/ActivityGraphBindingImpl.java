/*
 * Connects the graph layout's views to the fields of its abstract binding. The constructor maps
 * the inflated tree into a seven-slot array, with slot 0 for the root and slots 1 to 6 for the ids
 * in sViewsWithIds. It then casts each slot into the parent constructor. No expressions are bound,
 * so the dirty flag only marks a pending pass, and executeBindings clears it.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public class ActivityGraphBindingImpl extends ActivityGraphBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The main ConstraintLayout takes slot 1, distinct from slot 0, which holds the outer
        // status-bar holder layout.
        sViewsWithIds.put(R.id.main, 1);
        sViewsWithIds.put(R.id.titleView, 2);
        sViewsWithIds.put(R.id.graphView, 3);
        sViewsWithIds.put(R.id.graphLoading, 4);
        sViewsWithIds.put(R.id.tvGraphLoadingMsg, 5);
        sViewsWithIds.put(R.id.groupGraphLoading, 6);
    }
    // views
    @NonNull
    public final com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout mboundView0;

    public ActivityGraphBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots are needed: the root plus the six ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ActivityGraphBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.jalvofen.panda.ui.view.DotProgressBar) bindings[4]
            , (com.jalvofen.panda.app.util.TeXView) bindings[3]
            , (androidx.constraintlayout.widget.Group) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        this.mboundView0 = (com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout) bindings[0];
        // Clears the root's tag after mapping. setRootTag then records this binding on the root so
        // a later bind call on that view returns it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with a single pending bit. requestRebind
                // then schedules executeBindings.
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
            // No expressions exist, so resetting the flags completes the pass, and
            // hasPendingBindings returns false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
