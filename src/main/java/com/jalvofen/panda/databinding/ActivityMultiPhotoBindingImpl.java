/*
 * Connects the inflated multi-photo layout to typed view fields. The static table gives each ID'd
 * view a slot, and the public constructor has mapBindings fill an array of 17 slots from the view
 * tree. The private constructor then passes slots 1 to 16 to the superclass and keeps slot 0, the
 * root FrameLayout, for itself. The other methods run the binding cycle with a single dirty bit:
 * invalidateAll sets it and asks for a rebind, hasPendingBindings reads it, and executeBindings
 * clears it, all under synchronized(this).
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

/**
 * Binding for activity_multi_photo with no bound expressions. Executing bindings updates no view; it only
 * clears the dirty flag.
 */
public class ActivityMultiPhotoBindingImpl extends ActivityMultiPhotoBinding {

    /**
     * Stays null because the layout has no included layouts whose bindings must be created along
     * with this one.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view ID maps to its slot in the bindings array, and each slot must match the cast
        // at the same index in the private constructor; for example, R.id.btnShutter goes to slot
        // 7 and is cast to ImageView there.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bottomRow, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.btnEditDelete, 3);
        sViewsWithIds.put(R.id.btnFlash, 4);
        sViewsWithIds.put(R.id.btnPhotos, 5);
        sViewsWithIds.put(R.id.btnRotate, 6);
        sViewsWithIds.put(R.id.btnShutter, 7);
        sViewsWithIds.put(R.id.btnShutterCrop, 8);
        sViewsWithIds.put(R.id.btnSolve, 9);
        sViewsWithIds.put(R.id.editCropView, 10);
        sViewsWithIds.put(R.id.firstPhotoContainer, 11);
        sViewsWithIds.put(R.id.ivFirstThumbnail, 12);
        sViewsWithIds.put(R.id.layoutFirstThumbnail, 13);
        sViewsWithIds.put(R.id.previewView, 14);
        sViewsWithIds.put(R.id.rvThumbnails, 15);
        sViewsWithIds.put(R.id.viewFirstSeparator, 16);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityMultiPhotoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 17 is the 16 mapped IDs plus slot 0, which mapBindings reserves for
        // the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityMultiPhotoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange has no cases.
        // The slots are passed in the superclass's parameter order, so a mismatch would throw
        // ClassCastException or put a view in the wrong field.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (com.yalantis.ucrop.view.UCropView) bindings[10]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.FrameLayout) bindings[13]
            , (androidx.camera.view.PreviewView) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (android.view.View) bindings[16]
            );
        // The root has no entry in sViewsWithIds; it always lands in slot 0.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that a later bind of the same view can find it.
        setRootTag(root);
        // Makes the first pass of executeBindings pending for the next frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with the one bit this binding uses.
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

    /**
     * Returns true for any variable id, although nothing is stored and nothing is rebound.
     */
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

    /**
     * No expressions exist, so the pass only resets the flag, and hasPendingBindings then reports
     * false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
