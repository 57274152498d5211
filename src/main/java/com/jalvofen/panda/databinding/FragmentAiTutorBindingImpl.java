/*
 * Concrete binding for the AI tutor chat layout. The public constructor maps the root and the five
 * views with IDs into a six-slot array. The private constructor passes slots one to five to the
 * base fields and keeps slot zero as the root LinearLayout. There are no variables or observed
 * fields, so a binding pass only clears the dirty flag.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

/**
 * Binding for fragment_ai_tutor with no bound expressions. Executing bindings updates no view; it only
 * clears the dirty flag.
 */
public class FragmentAiTutorBindingImpl extends FragmentAiTutorBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, hence null.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 5 follow the order of the base constructor's parameters, and slot 0 is the
        // root; that is why mapBindings is asked for six entries.
        sViewsWithIds.put(R.id.chatWebView, 1);
        sViewsWithIds.put(R.id.fennevanInputView, 2);
        sViewsWithIds.put(R.id.layoutContent, 3);
        sViewsWithIds.put(R.id.statusBarPlaceholder, 4);
        sViewsWithIds.put(R.id.titleView, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentAiTutorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAiTutorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing in the layout is observed, so onFieldChange has no cases to
        // handle.
        super(bindingComponent, root, 0
            , (com.jalvofen.panda.ui.main.aitutor.ChatWebView) bindings[1]
            , (com.jalvofen.panda.ui.view.FennevanInputView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.view.View) bindings[4]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Drops the inflation tag on the root so mapping does not treat it as an unbound tagged
        // view again; setRootTag then records this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts dirty so the first frame runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit marks the whole binding dirty, since there are no variables to
                // split it by.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work until executeBindings has cleared the flag.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions, resetting the flag is all a pass does.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
