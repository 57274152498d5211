/*
 * Concrete binding for activity_vip_purchased. It collects the layout's views into an array and
 * hands them to the base constructor, then tracks pending work in a single dirty-flag word. The
 * layout binds no variables or observable fields, so the variable and field-change hooks do
 * nothing and executeBindings only clears the flags.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityVipPurchasedBindingImpl extends ActivityVipPurchasedBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 0 (root) and 1 (groupDivider)
        // are not listed, yet the constructor still reads them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layoutIntroduceMoreAi, 2);
        sViewsWithIds.put(R.id.layoutBenefitsNoAds, 3);
        sViewsWithIds.put(R.id.titleView, 4);
        sViewsWithIds.put(R.id.main, 5);
        sViewsWithIds.put(R.id.vipPurchasedView, 6);
        sViewsWithIds.put(R.id.tvBenefits, 7);
        sViewsWithIds.put(R.id.viewFAQ, 8);
    }

    public ActivityVipPurchasedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array size, one slot for each index from 0 to 8 used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ActivityVipPurchasedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (bindings[3] != null) ? com.jalvofen.panda.databinding.LayoutVipBenefitsNoAdsBinding.bind((View) bindings[3]) : null
            , (bindings[2] != null) ? com.jalvofen.panda.databinding.LayoutVipIntroduceMoreAiBinding.bind((View) bindings[2]) : null
            , (com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (com.jalvofen.panda.ui.view.FaqAreaView) bindings[8]
            , (com.jalvofen.panda.ui.view.VipPurchasedView) bindings[6]
            );
        // Clears the tags of the two views that have no id entry in sViewsWithIds, once they have
        // been mapped.
        this.groupDivider.setTag(null);
        this.layoutVipRoot.setTag(null);
        // Links the root view to this binding so a later bind on the same view can find it.
        setRootTag(root);
        // Replaces the initial all-ones flags with bit 0x1 and asks for a rebind.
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
            // A nonzero value means executeBindings has not run since the last invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id and stores nothing.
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
            // Clearing is the whole job because no expressions are bound, and afterwards
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
