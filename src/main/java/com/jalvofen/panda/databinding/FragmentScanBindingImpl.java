/*
 * Concrete binding for the scan screen. It gathers thirty-one identified views and the root from
 * the inflated tree into one array, then passes them in the parent's field order. The single dirty
 * bit in mDirtyFlags is shared by hasPendingBindings, invalidateAll and executeBindings under the
 * object's lock. Construction sets the bit and requests a rebind; executeBindings only clears it,
 * because no variables or expressions feed these views.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentScanBindingImpl extends FragmentScanBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to an array slot. Slot 0 is reserved for the root, so the ids
        // take slots 1 to 31. Renumbering an entry means changing the matching cast in the
        // constructor too.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.jalvofen.panda.R.id.preview_view, 1);
        sViewsWithIds.put(com.jalvofen.panda.R.id.maskedNewSelectView, 2);
        sViewsWithIds.put(com.jalvofen.panda.R.id.gridOverlayView, 3);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvPhotoHint, 4);
        sViewsWithIds.put(com.jalvofen.panda.R.id.ivPhotoFocus, 5);
        sViewsWithIds.put(com.jalvofen.panda.R.id.ocrTensorFlow, 6);
        sViewsWithIds.put(com.jalvofen.panda.R.id.ly_gwc, 7);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tv_gwc_count, 8);
        sViewsWithIds.put(com.jalvofen.panda.R.id.iv_car, 9);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tv_login, 10);
        sViewsWithIds.put(com.jalvofen.panda.R.id.layoutVip, 11);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvVip, 12);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btn_s, 13);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btn_q, 14);
        sViewsWithIds.put(com.jalvofen.panda.R.id.solveToolbar, 15);
        sViewsWithIds.put(com.jalvofen.panda.R.id.solveClose, 16);
        sViewsWithIds.put(com.jalvofen.panda.R.id.solveHistory, 17);
        sViewsWithIds.put(com.jalvofen.panda.R.id.solveChat, 18);
        sViewsWithIds.put(com.jalvofen.panda.R.id.solveCalculator, 19);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tv_coins_gpt3, 20);
        sViewsWithIds.put(com.jalvofen.panda.R.id.layoutModeSwitch, 21);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvModeMultiple, 22);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvModeSingle, 23);
        sViewsWithIds.put(com.jalvofen.panda.R.id.ly_bottom_button, 24);
        sViewsWithIds.put(com.jalvofen.panda.R.id.view_photos, 25);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btn_photo, 26);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btnSaveLoading, 27);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btn_save, 28);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btn_calculator, 29);
        sViewsWithIds.put(com.jalvofen.panda.R.id.icBottomRight, 30);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvBottomRight, 31);
    }
    /**
     * All bits are set at first so a pending pass is reported before invalidateAll narrows the
     * value to 0x1.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentScanBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the 31 mapped slots plus slot 0. Any id numbered 32 or higher in sViewsWithIds
        // would not fit in this array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    public FragmentScanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Worked example: preview_view is put at slot 1, and the seventeenth argument casts
        // bindings[1] to PreviewView, which the parent stores as previewView. The casts must match
        // the view types in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.ImageView) bindings[26]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[28]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[27]
            , (com.jalvofen.panda.ui.view.GridOverlayView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
            , (android.widget.ImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[21]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[7]
            , (com.jalvofen.panda.ui.view.SelectView) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[6]
            , (androidx.camera.view.PreviewView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[18]
            , (com.hjq.shape.layout.ShapeFrameLayout) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[17]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (com.hjq.shape.view.ShapeTextView) bindings[22]
            , (com.hjq.shape.view.ShapeTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (com.hjq.shape.view.ShapeTextView) bindings[12]
            , (android.widget.LinearLayout) bindings[25]
            );
        // The root ConstraintLayout always sits in slot 0, apart from the id table.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs only after every field is set, so the pass it schedules sees a fully built binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial all-ones value with the one bit this class uses.
                // requestRebind then asks the library to schedule executeBindings instead of
                // running it right away.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones value from before
            // invalidateAll first runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Accepts every variableId as handled without storing it, since no variable fields
            // exist here.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, so a change notification never marks this binding dirty. With 0 local
        // fields, none are registered anyway.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resets the flag to zero, and that is all this pass does. It leaves nothing pending
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
