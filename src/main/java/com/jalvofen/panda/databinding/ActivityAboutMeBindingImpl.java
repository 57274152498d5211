/*
 * Concrete binding for the about-me layout. A static table assigns each view with an id a slot
 * number, the library's mapBindings walks the inflated tree to fill an array of those slots, and
 * the constructor casts each slot into the matching field of the abstract parent. The layout
 * declares no variables or observed fields, so the rebind cycle only sets and clears a dirty flag:
 * construction marks it dirty and schedules a rebind, and executeBindings clears it without
 * touching any view.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityAboutMeBindingImpl extends ActivityAboutMeBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is left out of this table because the layout root fills it. Ids take slots 1 to
        // 22, which gives the array size of 23 used below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleView, 1);
        sViewsWithIds.put(R.id.layoutScroll, 2);
        sViewsWithIds.put(R.id.main, 3);
        sViewsWithIds.put(R.id.ivAboutTop, 4);
        sViewsWithIds.put(R.id.tvTitleTop, 5);
        sViewsWithIds.put(R.id.tvTitleDes, 6);
        sViewsWithIds.put(R.id.ivFeatures, 7);
        sViewsWithIds.put(R.id.tvFeatures, 8);
        sViewsWithIds.put(R.id.barrierFeatures, 9);
        sViewsWithIds.put(R.id.layoutFeatures, 10);
        sViewsWithIds.put(R.id.ivWhy, 11);
        sViewsWithIds.put(R.id.tvWhy, 12);
        sViewsWithIds.put(R.id.barrierWhy, 13);
        sViewsWithIds.put(R.id.layoutWhy, 14);
        sViewsWithIds.put(R.id.tvWhyDes, 15);
        sViewsWithIds.put(R.id.ivCore, 16);
        sViewsWithIds.put(R.id.tvCore, 17);
        sViewsWithIds.put(R.id.barrierCore, 18);
        sViewsWithIds.put(R.id.layoutCore, 19);
        sViewsWithIds.put(R.id.tvAboutBottom, 20);
        sViewsWithIds.put(R.id.tvTerms, 21);
        sViewsWithIds.put(R.id.tvPrivacy, 22);
    }
    // views
    @NonNull
    public final com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout mboundView0;

    public ActivityAboutMeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 23 entries indexed by the slot numbers above. sIncludes is null
        // because the layout includes no other binding layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    public ActivityAboutMeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is the slot registered for that id: for example, R.id.barrierCore was put
        // at 18, so bindings[18] becomes barrierCore. The local field count is 0 because nothing
        // is observed.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[18]
            , (androidx.constraintlayout.widget.Barrier) bindings[9]
            , (androidx.constraintlayout.widget.Barrier) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[19]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[10]
            , (androidx.core.widget.NestedScrollView) bindings[2]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.jalvofen.panda.ui.view.TitleView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            );
        this.mboundView0 = (com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout) bindings[0];
        // Clears the tag that let mapBindings find the layout root, then setRootTag stores this
        // binding on the root for later lookup.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Field initializers, including the all-ones value of mDirtyFlags, run right after super
        // returns in this constructor, so this call then replaces that value with the single bit 1
        // and requests a rebind.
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
        // No variables exist, so nothing is stored, and true is returned for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no bound expressions the pending rebind only resets the flag, so
            // hasPendingBindings reports false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
