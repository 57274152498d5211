/*
 * Concrete binding for activity_vip_month_year_offer: mapBindings walks the inflated tree once,
 * the constructor casts each slot to its view type and passes it up, and then the binding is tied
 * to the root. The layout has no variables and no observed fields, so the rebind cycle only sets
 * and clears a dirty-flag word, and executeBindings changes no view. There is no included layout,
 * so every slot except the root comes from the id table.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public class ActivityVipMonthYearOfferBindingImpl extends ActivityVipMonthYearOfferBinding {

    /**
     * Null because the layout includes no other binding layout.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 1 to 23 come from view ids; slot 0 is the root and has no id entry.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleView, 1);
        sViewsWithIds.put(R.id.scrollView, 2);
        sViewsWithIds.put(R.id.lottieOffer, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.layoutTimer, 5);
        sViewsWithIds.put(R.id.tvHour, 6);
        sViewsWithIds.put(R.id.tvMinute, 7);
        sViewsWithIds.put(R.id.tvSecond, 8);
        sViewsWithIds.put(R.id.layoutOfferCard, 9);
        sViewsWithIds.put(R.id.ivOfferTag, 10);
        sViewsWithIds.put(R.id.tvOfferTag, 11);
        sViewsWithIds.put(R.id.layoutPriceCompare, 12);
        sViewsWithIds.put(R.id.tvOldPrice, 13);
        sViewsWithIds.put(R.id.tvOldPriceTime, 14);
        sViewsWithIds.put(R.id.tvNewPrice, 15);
        sViewsWithIds.put(R.id.tvNewPriceTime, 16);
        sViewsWithIds.put(R.id.tvVipOfferBottom, 17);
        sViewsWithIds.put(R.id.priceContrastView, 18);
        sViewsWithIds.put(R.id.viewFAQ, 19);
        sViewsWithIds.put(R.id.bottomButtonArea, 20);
        sViewsWithIds.put(R.id.tvVipDescription, 21);
        sViewsWithIds.put(R.id.btnStartTrial, 22);
        sViewsWithIds.put(R.id.tvViewAllPlans, 23);
    }

    public ActivityVipMonthYearOfferBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 slots, indices 0 to 23. For example, the view with id tvHour goes to slot 6 and
        // becomes the tvHour field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must match the layout's view classes, or construction throws ClassCastException.
     * The leading 0 means no observed fields.
     */
    public ActivityVipMonthYearOfferBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[20]
            , (com.hjq.shape.view.ShapeTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.airbnb.lottie.LottieAnimationView) bindings[3]
            , (com.jalvofen.panda.ui.view.VipAIContrastView) bindings[18]
            , (androidx.core.widget.NestedScrollView) bindings[2]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[1]
            , (com.hjq.shape.view.ShapeTextView) bindings[6]
            , (com.hjq.shape.view.ShapeTextView) bindings[7]
            , (me.grantland.widget.AutofitTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (me.grantland.widget.AutofitTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (com.hjq.shape.view.ShapeTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (me.grantland.widget.AutofitTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (com.jalvofen.panda.ui.view.AIModeContrastView) bindings[19]
            );
        // Clears the root's mapping tag so it is free for app code; setRootTag then records this
        // binding on the root for later bind or getBinding calls.
        this.layoutVipRoot.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so executeBindings runs once on the next rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is shared by invalidateAll, hasPendingBindings and executeBindings, hence
        // the lock.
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
        // The layout declares no variables; every id is reported as set, although nothing is
        // stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so changes never trigger a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the flag; hasPendingBindings reports false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
