/*
 * Concrete binding for the full-screen image gallery. sViewsWithIds gives each of fourteen view
 * ids a slot, and the public constructor has mapBindings fill a fifteen-slot array. The private
 * constructor casts every slot into the base constructor, passing the root ConstraintLayout from
 * slot 0 last. It keeps no view field of its own, and the root is reached as rootLayout.
 * Construction ends by tagging the root with this binding and marking it dirty.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

/**
 * Binding for activity_image_gallery_fullscreen with no bound expressions. Executing bindings updates no view; it only
 * clears the dirty flag.
 */
public class ActivityImageGalleryFullscreenBindingImpl extends ActivityImageGalleryFullscreenBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow the ids alphabetically, from bottomInfoContainer at 1 to pageLabel at 14,
        // and each index must match its cast in the private constructor.
        sViewsWithIds.put(R.id.bottomInfoContainer, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.descriptionText, 3);
        sViewsWithIds.put(R.id.dislikeButton, 4);
        sViewsWithIds.put(R.id.dislikeContainer, 5);
        sViewsWithIds.put(R.id.domainContainer, 6);
        sViewsWithIds.put(R.id.domainLabel, 7);
        sViewsWithIds.put(R.id.domainLogo, 8);
        sViewsWithIds.put(R.id.feedbackContainer, 9);
        sViewsWithIds.put(R.id.feedbackLabel, 10);
        sViewsWithIds.put(R.id.imagePager, 11);
        sViewsWithIds.put(R.id.likeButton, 12);
        sViewsWithIds.put(R.id.likeContainer, 13);
        sViewsWithIds.put(R.id.pageLabel, 14);
    }

    public ActivityImageGalleryFullscreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fifteen slots: fourteen id'd views plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityImageGalleryFullscreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts fix each slot's type: slot 11 is the ViewPager2 imagePager, and slots 2, 4, 8
        // and 12 are AppCompatImageViews. The root goes last here even though it sits in slot 0,
        // so the base constructor's order differs from slot order.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.viewpager2.widget.ViewPager2) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (android.widget.FrameLayout) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears rootLayout's tag, then setRootTag records this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit covers the whole layout and replaces the all-ones start value until
                // executeBindings clears it.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
