/*
 * Concrete binding for activity_vip_more_ai_buy. It finds each view of an inflated tree, passes
 * the views to the abstract parent, and runs the dirty-flag cycle of data binding. mapBindings
 * walks the root once and fills the bindings array at the slots given by the static id table. The
 * constructor marks the binding dirty through invalidateAll, and requestRebind later schedules
 * executeBindings, which clears the flag without touching any view.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public class ActivityVipMoreAiBuyBindingImpl extends ActivityVipMoreAiBuyBinding {

    /**
     * Null: no included layouts get bindings of their own here.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry pairs a view id with its slot in the bindings array, and the constructor
        // reads the views back by these slot numbers. Changing a slot here therefore needs the
        // matching bindings index below changed too. For example, R.id.bottomButtonArea maps to
        // 35, and the constructor passes bindings[35] as bottomButtonArea.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewTop, 1);
        sViewsWithIds.put(R.id.titleView, 2);
        sViewsWithIds.put(R.id.scrollView, 3);
        sViewsWithIds.put(R.id.topInfoArea, 4);
        sViewsWithIds.put(R.id.ivTopIconRight, 5);
        sViewsWithIds.put(R.id.ivTopIconCenter, 6);
        sViewsWithIds.put(R.id.ivTopIcon, 7);
        sViewsWithIds.put(R.id.tvTitle, 8);
        sViewsWithIds.put(R.id.tvSubTitle, 9);
        sViewsWithIds.put(R.id.priceContrastView, 10);
        sViewsWithIds.put(R.id.layoutPlanModule, 11);
        sViewsWithIds.put(R.id.plan12Months, 12);
        sViewsWithIds.put(R.id.layoutPlan12OfferCard, 13);
        sViewsWithIds.put(R.id.tvPlan12Unit, 14);
        sViewsWithIds.put(R.id.tvPlan12TimeUnit, 15);
        sViewsWithIds.put(R.id.tvPlan12Price, 16);
        sViewsWithIds.put(R.id.tvPlan12MothPrice, 17);
        sViewsWithIds.put(R.id.tv12MothFree, 18);
        sViewsWithIds.put(R.id.plan6Month, 19);
        sViewsWithIds.put(R.id.tvPlan3Unit, 20);
        sViewsWithIds.put(R.id.tvPlan3TimeUnit, 21);
        sViewsWithIds.put(R.id.tvPlan3Price, 22);
        sViewsWithIds.put(R.id.tvPlan3MothPrice, 23);
        sViewsWithIds.put(R.id.tv3MothFree, 24);
        sViewsWithIds.put(R.id.plan1Month, 25);
        sViewsWithIds.put(R.id.layoutPlan1OfferCard, 26);
        sViewsWithIds.put(R.id.tvPlan1Unit, 27);
        sViewsWithIds.put(R.id.tvPlan1TimeUnit, 28);
        sViewsWithIds.put(R.id.tvPlan1Price, 29);
        sViewsWithIds.put(R.id.tvPlan1MothPrice, 30);
        sViewsWithIds.put(R.id.tv1MothFree, 31);
        sViewsWithIds.put(R.id.viewFAQ, 32);
        sViewsWithIds.put(R.id.tvCancelTips, 33);
        sViewsWithIds.put(R.id.placeholderView, 34);
        sViewsWithIds.put(R.id.bottomButtonArea, 35);
        sViewsWithIds.put(R.id.btnStartTrial, 36);
        sViewsWithIds.put(R.id.tvVipDescription, 37);
    }

    public ActivityVipMoreAiBuyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 38 slots: the 37 views with ids fill slots 1 to 37, and the root takes slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    public ActivityVipMoreAiBuyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count. No observable fields are watched, which is why
        // onFieldChange always returns false. Each cast must match the view class in the XML, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[35]
            , (com.hjq.shape.view.ShapeTextView) bindings[36]
            , (androidx.constraintlayout.widget.Group) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[13]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[34]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[12]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[25]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[19]
            , (com.jalvofen.panda.ui.view.VipAIContrastView) bindings[10]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (me.grantland.widget.AutofitTextView) bindings[18]
            , (me.grantland.widget.AutofitTextView) bindings[31]
            , (me.grantland.widget.AutofitTextView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[33]
            , (me.grantland.widget.AutofitTextView) bindings[17]
            , (me.grantland.widget.AutofitTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (me.grantland.widget.AutofitTextView) bindings[30]
            , (me.grantland.widget.AutofitTextView) bindings[29]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (me.grantland.widget.AutofitTextView) bindings[23]
            , (me.grantland.widget.AutofitTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[37]
            , (com.jalvofen.panda.ui.view.AIModeContrastView) bindings[32]
            , (android.view.View) bindings[1]
            );
        // Clears the tag the root carried while it was being mapped. setRootTag then stores this
        // binding on the root, so a later bind call on the same view can find it.
        this.layoutVipRoot.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that executeBindings runs once the rebind is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 replaces the all-ones start value of the field; it is the only bit set from
                // here on.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it now, so
        // several invalidations collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock that invalidateAll and executeBindings use.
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
        // No observable objects are registered, so no change on them ever triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the dirty flag. After this, hasPendingBindings returns false until
        // invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
