/*
 * Wraps the inflated follow-up question layout in typed fields. The static table gives nine ID'd
 * views slots 1 to 9, mapBindings fills a 10-slot array, and the private constructor passes slots
 * 1 to 9 up in order and keeps the root LinearLayout from slot 0. Binding state is one dirty bit,
 * always read and written under synchronized(this): invalidateAll sets it and schedules a pass,
 * hasPendingBindings reports it, and executeBindings clears it.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

/**
 * Binding for activity_solve_ask with no bound expressions. Executing bindings updates no view; it only
 * clears the dirty flag.
 */
public class ActivitySolveAskBindingImpl extends ActivitySolveAskBinding {

    /**
     * Null because the layout has no included layouts to bind.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow the superclass parameter order, so R.id.titleView takes slot 9 to match the
        // TitleView cast that is passed last.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fennevanInputView, 1);
        sViewsWithIds.put(R.id.layoutBottomFast, 2);
        sViewsWithIds.put(R.id.layoutCore, 3);
        sViewsWithIds.put(R.id.layoutExplain, 4);
        sViewsWithIds.put(R.id.layoutMsg, 5);
        sViewsWithIds.put(R.id.layoutScrollAsk, 6);
        sViewsWithIds.put(R.id.layoutSendAsk, 7);
        sViewsWithIds.put(R.id.layoutWrong, 8);
        sViewsWithIds.put(R.id.titleView, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySolveAskBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size of 10 is the 9 mapped IDs plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivitySolveAskBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields; each cast must match the view class in the layout, or construction
        // fails.
        super(bindingComponent, root, 0
            , (com.jalvofen.panda.ui.view.FennevanInputView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ScrollView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[8]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[9]
            );
        // The root is never in sViewsWithIds; mapBindings always places it in slot 0.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Puts this binding on the root view for later lookup.
        setRootTag(root);
        // Schedules the first pass; before this the flag held all ones.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Narrows the flag to its single used bit.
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
        // Reports success for every id without storing a variable.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The empty switch means that no observed field can trigger a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag, because no view is bound to an expression.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
