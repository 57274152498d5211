/*
 * Concrete binding for activity_qr_login. A static id-to-slot table tells mapBindings where to put
 * each view, and the second constructor casts the slots into the parent's fields. A dirty-flag
 * word records only that a rebind is pending, since executeBindings changes no view. setVariable
 * stores nothing and returns true for any id, and onFieldChange always returns false, so no field
 * change triggers a rebind.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public class ActivityQrLoginBindingImpl extends ActivityQrLoginBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 16 follow this order, and slot 0 is the root, which has no entry. For
        // example, R.id.btnRetry maps to 13, so bindings[13] becomes the fourth view argument,
        // btnRetry.
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.cameraContainer, 3);
        sViewsWithIds.put(R.id.cameraPreview, 4);
        sViewsWithIds.put(R.id.scanLine, 5);
        sViewsWithIds.put(R.id.tvStatus, 6);
        sViewsWithIds.put(R.id.loginCard, 7);
        sViewsWithIds.put(R.id.btnLoginOnMobile, 8);
        sViewsWithIds.put(R.id.scrollControls, 9);
        sViewsWithIds.put(R.id.guide, 10);
        sViewsWithIds.put(R.id.tvStepTwo, 11);
        sViewsWithIds.put(R.id.btnPermission, 12);
        sViewsWithIds.put(R.id.btnRetry, 13);
        sViewsWithIds.put(R.id.successPanel, 14);
        sViewsWithIds.put(R.id.tvSuccessDescription, 15);
        sViewsWithIds.put(R.id.tvSuccessEmail, 16);
    }

    public ActivityQrLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 17 slots hold the root plus the sixteen ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public ActivityQrLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable fields, which matches onFieldChange never reacting to
        // changes.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
            , (com.hjq.shape.view.ShapeTextView) bindings[8]
            , (com.hjq.shape.view.ShapeTextView) bindings[12]
            , (com.hjq.shape.view.ShapeTextView) bindings[13]
            , (android.widget.FrameLayout) bindings[3]
            , (androidx.camera.view.PreviewView) bindings[4]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[9]
            , (androidx.core.widget.NestedScrollView) bindings[14]
            , (com.hjq.shape.view.ShapeTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // layoutRoot is usable here because the parent constructor has already assigned it from
        // bindings[0]. Its layout tag is cleared once mapping is done, and setRootTag then
        // attaches this binding to the root view.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set to one bit so hasPendingBindings reports true until the next
                // executeBindings. This replaces the field's all-ones initial value at the end of
                // construction.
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
