/*
 * Concrete binding for activity_ocr. The public constructor has mapBindings walk the root once and
 * fill a 17-slot array from the id table. The second constructor casts each slot into the parent's
 * typed fields. No variables or observed fields are bound here, so dirtyFlags only records that a
 * rebind is pending, and executeBindings just clears it.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityOcrBindingImpl extends ActivityOcrBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so no include slots are reserved.
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is the root and slots 1 to
        // 16 hold these views, which is why mapBindings below is asked for 17 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bg_view, 1);
        sViewsWithIds.put(R.id.masked, 2);
        sViewsWithIds.put(R.id.card_view, 3);
        sViewsWithIds.put(R.id.crop_view, 4);
        sViewsWithIds.put(R.id.scan_view, 5);
        sViewsWithIds.put(R.id.groupOldOcr, 6);
        sViewsWithIds.put(R.id.ly_tulin, 7);
        sViewsWithIds.put(R.id.iv1, 8);
        sViewsWithIds.put(R.id.iv2, 9);
        sViewsWithIds.put(R.id.tv_result, 10);
        sViewsWithIds.put(R.id.pb_progress, 11);
        sViewsWithIds.put(R.id.btn_snap_another, 12);
        sViewsWithIds.put(R.id.back, 13);
        sViewsWithIds.put(R.id.viewTopStatus, 14);
        sViewsWithIds.put(R.id.multiPhotoOcrCropView, 15);
        sViewsWithIds.put(R.id.ocrCropView, 16);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityOcrBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public ActivityOcrBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which matches onFieldChange ignoring all
        // changes; each slot follows the table, e.g. back comes from slot 13 because R.id.back
        // maps to 13.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.TextView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.view.View) bindings[2]
            , (com.jalvofen.panda.ui.view.MultiPhotoOcrUCropView) bindings[15]
            , (com.jalvofen.panda.ui.view.OcrUCropView) bindings[16]
            , (com.jalvofen.panda.ui.view.CustomProgressBar) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (com.jalvofen.panda.ui.view.TypewriterTextView) bindings[10]
            , (android.view.View) bindings[14]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the layout tag on the root view once it has been mapped; setRootTag then stores
        // this binding on the root so the library can find it from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // dirtyFlags starts with every bit set; this narrows it to bit 0, the only flag
                // used, and any nonzero value counts as pending work.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads dirtyFlags under the same lock that invalidateAll and executeBindings use when
            // writing it.
            if (dirtyFlags != 0) {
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
        // No observable field is registered, so change notifications never schedule a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With nothing to bind, executing only resets the flags, after which
            // hasPendingBindings reports false.
            dirtyFlags = 0;
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
