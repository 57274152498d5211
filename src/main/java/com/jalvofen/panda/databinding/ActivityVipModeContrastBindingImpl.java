/*
 * Concrete binding for activity_vip_mode_contrast. It locates the title, heading, comparison view
 * and bottom button by id and passes them to the base fields. It tracks pending rebinds with a
 * single dirty-flag word. There are no variables or observed fields, so a rebind only clears that
 * flag.
 */
package com.jalvofen.panda.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityVipModeContrastBindingImpl extends ActivityVipModeContrastBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Assigns slots 1 to 4 to the mapped ids, leaving slot 0 for the root layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleView, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.viewAIContrast, 3);
        sViewsWithIds.put(R.id.btnBottom, 4);
    }

    public ActivityVipModeContrastBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // An array of 5 holds the root plus the four mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ActivityVipModeContrastBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, java.lang.Object[] bindings) {
        // The indexes follow sViewsWithIds. For example, btnBottom was stored under 4, so it comes
        // from bindings[4], and the root main comes from bindings[0].
        super(bindingComponent, root, 0
            , (com.hjq.shape.view.ShapeTextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (com.jalvofen.panda.ui.view.AIModeContrastView) bindings[3]
            );
        this.main.setTag(null);
        // Associates this binding with the root view so later lookups by view find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Narrows the initial all-ones flag to one bit. The lock guards the flag against
                // concurrent access.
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
    public boolean setVariable(int variableId, @Nullable java.lang.Object variable)  {
        // Ignores the value and answers true for any variable id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
        // No fields are observed, so a field change never requests a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only clears the flag, which makes hasPendingBindings false until invalidateAll runs
            // again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
