/*
 * Concrete binding for the calculator layout. The static table numbers the views with ids from 1
 * to 5, mapBindings fills a six-slot array with slot 0 holding the ConstraintLayout root, and the
 * second constructor casts each slot into the parent's fields. No variables or observed fields
 * exist, so the rebind cycle only marks a dirty bit at construction and clears it in
 * executeBindings.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityCalculatorBindingImpl extends ActivityCalculatorBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The keys are the layout's snake_case ids, such as title_view, while the parent's fields
        // use camelCase names. The slot number is what connects the two.
        sViewsWithIds.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.mathbox, 2);
        sViewsWithIds.put(R.id.result, 3);
        sViewsWithIds.put(R.id.keyboard, 4);
        sViewsWithIds.put(R.id.view_toggles, 5);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityCalculatorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ActivityCalculatorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, keyboard was put at slot 4, so bindings[4] is cast to MathKeyBoard and
        // passed as the first argument, and title_view at slot 1 becomes the fourth argument.
        super(bindingComponent, root, 0
            , (com.jalvofen.panda.ui.calculator.keyboard.MathKeyBoard) bindings[4]
            , (com.jalvofen.panda.ui.calculator.widgets.MathBox) bindings[2]
            , (com.jalvofen.panda.ui.calculator.widgets.CalResult) bindings[3]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[1]
            , (com.jalvofen.panda.ui.calculator.MyTogglesView) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 1 and schedules a rebind, and executeBindings later resets the
        // flag.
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
        // The switch has no cases because nothing is observed, so every change reports false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
