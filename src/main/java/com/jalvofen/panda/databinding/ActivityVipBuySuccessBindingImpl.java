/*
 * Concrete binding for activity_vip_buy_success. It finds the views by id once, passes them to the
 * base-class fields, and keeps a dirty-flag word recording whether a rebind is pending. The class
 * stores no variables and observes no fields, so executeBindings only clears that flag.
 * invalidateAll and requestRebind still follow the usual ViewDataBinding schedule.
 */
package com.jalvofen.panda.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityVipBuySuccessBindingImpl extends ActivityVipBuySuccessBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is reserved for the root, so
        // the seven ids take slots 1 to 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.viewBottom, 1);
        sViewsWithIds.put(R.id.backButton, 2);
        sViewsWithIds.put(R.id.ivTopIcon, 3);
        sViewsWithIds.put(R.id.tvTitleHave, 4);
        sViewsWithIds.put(R.id.tvSolve, 5);
        sViewsWithIds.put(R.id.layoutPlus, 6);
        sViewsWithIds.put(R.id.btnStartSolve, 7);
    }

    public ActivityVipBuySuccessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Asks mapBindings for 8 entries: the root at index 0 plus the seven mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ActivityVipBuySuccessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, java.lang.Object[] bindings) {
        // Each index must match the slot in sViewsWithIds. For example, backButton was put under
        // 2, so it reads bindings[2]; a mismatch would throw ClassCastException or wire the wrong
        // view.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (com.hjq.shape.view.ShapeTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (com.hjq.shape.layout.ShapeFrameLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (com.hjq.shape.view.ShapeView) bindings[1]
            );
        this.main.setTag(null);
        // Links this binding to the root view, so lookups by view such as
        // DataBindingUtil.getBinding return it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with a single bit. Locking on this keeps
                // reads and writes of the flag consistent across threads.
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
        // Stores nothing and reports every variable id as handled.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so running the bindings only marks the state clean.
            // hasPendingBindings then returns false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
