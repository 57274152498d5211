/*
 * Concrete binding for activity_vip_buy: it locates every needed view in one pass over the
 * inflated tree, passes them to the parent constructor and ties the binding to the root. The
 * layout declares no variables and no observable fields. The rebind cycle therefore only moves a
 * dirty-flag word: invalidateAll sets it, requestRebind schedules executeBindings, and
 * executeBindings clears it without touching any view. The three-argument constructor reads view
 * slots by fixed index, so it must receive the array that mapBindings produced with sViewsWithIds.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public class ActivityVipBuyBindingImpl extends ActivityVipBuyBinding {

    /**
     * Null because no included layout is described to mapBindings; slot 2 is read separately in
     * the constructor.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. Slots 0 to 2 have no entry: 0 is the
     * root, 1 is topInfoArea and 2 is the included layout.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main, 3);
        sViewsWithIds.put(R.id.titleView, 4);
        sViewsWithIds.put(R.id.viewBottom, 5);
        sViewsWithIds.put(R.id.scrollView, 6);
        sViewsWithIds.put(R.id.ivTopIcon, 7);
        sViewsWithIds.put(R.id.tvTitle, 8);
        sViewsWithIds.put(R.id.layoutPlanModule, 9);
        sViewsWithIds.put(R.id.plan12Months, 10);
        sViewsWithIds.put(R.id.tvPlan12Unit, 11);
        sViewsWithIds.put(R.id.tvPlan12Price, 12);
        sViewsWithIds.put(R.id.tvPlan12MothPrice, 13);
        sViewsWithIds.put(R.id.tv12MothFree, 14);
        sViewsWithIds.put(R.id.plan6Month, 15);
        sViewsWithIds.put(R.id.tvPlan3Unit, 16);
        sViewsWithIds.put(R.id.tvPlan3Price, 17);
        sViewsWithIds.put(R.id.tvPlan3MothPrice, 18);
        sViewsWithIds.put(R.id.tv3MothFree, 19);
        sViewsWithIds.put(R.id.plan1Month, 20);
        sViewsWithIds.put(R.id.tvPlan1Unit, 21);
        sViewsWithIds.put(R.id.tvPlan1Price, 22);
        sViewsWithIds.put(R.id.tvPlan1MothPrice, 23);
        sViewsWithIds.put(R.id.tv1MothFree, 24);
        sViewsWithIds.put(R.id.viewFAQ, 25);
        sViewsWithIds.put(R.id.placeholderView, 26);
        sViewsWithIds.put(R.id.bottomButtonArea, 27);
        sViewsWithIds.put(R.id.btnStartTrial, 28);
        sViewsWithIds.put(R.id.tvVipDescription, 29);
    }

    /**
     * Null when slot 2 is empty, so callers must check it before use.
     */
    @Nullable
    public final LayoutVipIntroduceBinding layoutVipIntroduceBinding;

    public ActivityVipBuyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 30 slots, one more than the largest index, 29, in the id table. For
        // example, the view with id tvPlan12Price lands in slot 12 and is cast to AutofitTextView
        // for the tvPlan12Price field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the view class in the layout, or construction fails with
     * ClassCastException. The leading 0 means no observable local fields.
     */
    public ActivityVipBuyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[27]
            , (com.hjq.shape.view.ShapeTextView) bindings[28]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[9]
            , (com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.view.View) bindings[26]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[10]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[20]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[15]
            , (androidx.core.widget.NestedScrollView) bindings[6]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (me.grantland.widget.AutofitTextView) bindings[14]
            , (me.grantland.widget.AutofitTextView) bindings[24]
            , (me.grantland.widget.AutofitTextView) bindings[19]
            , (me.grantland.widget.AutofitTextView) bindings[13]
            , (me.grantland.widget.AutofitTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (me.grantland.widget.AutofitTextView) bindings[23]
            , (me.grantland.widget.AutofitTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (me.grantland.widget.AutofitTextView) bindings[18]
            , (me.grantland.widget.AutofitTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (com.hjq.shape.view.ShapeView) bindings[5]
            , (com.jalvofen.panda.ui.view.FaqAreaView) bindings[25]
            );
        // Clears the tag used to find this view during mapping, leaving the tag free for app code.
        this.layoutVipRoot.setTag(null);
        // slot 2 holds the root view of the included introduce layout, if present
        Object includedView = bindings[2];
        layoutVipIntroduceBinding = includedView != null ? LayoutVipIntroduceBinding.bind((View) includedView) : null;
        this.topInfoArea.setTag(null);
        // Stores this binding on the root so that a later bind or DataBindingUtil.getBinding call
        // on that view returns this instance rather than building a new one.
        setRootTag(root);
        // Sets the dirty flag so executeBindings runs once on the next rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which is written by invalidateAll and executeBindings and
        // read by hasPendingBindings.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables; any id is reported as set, with nothing stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never causes a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flag to 0 is the only work done; hasPendingBindings then returns false
        // until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
