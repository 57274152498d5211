/*
 * Binds the "me" screen layout to typed view fields. A static id table tells the data-binding
 * library which views to gather into an array, and the constructor hands those views to the parent
 * class in the parent's field order. One dirty bit records whether a binding pass is pending.
 * Construction ends by marking that bit and requesting a rebind, and executeBindings only clears
 * it because this class writes no values into the views.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentMeBindingImpl extends FragmentMeBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root layout,
        // so the seventeen ids fill slots 1 to 17.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.jalvofen.panda.R.id.ivTop, 1);
        sViewsWithIds.put(com.jalvofen.panda.R.id.header_container, 2);
        sViewsWithIds.put(com.jalvofen.panda.R.id.ivAvatar, 3);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btnScan, 4);
        sViewsWithIds.put(com.jalvofen.panda.R.id.btnLogin, 5);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvUserName, 6);
        sViewsWithIds.put(com.jalvofen.panda.R.id.layoutNotVip, 7);
        sViewsWithIds.put(com.jalvofen.panda.R.id.layoutPlus, 8);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvVipTitle, 9);
        sViewsWithIds.put(com.jalvofen.panda.R.id.layoutBuy, 10);
        sViewsWithIds.put(com.jalvofen.panda.R.id.tvBuy, 11);
        sViewsWithIds.put(com.jalvofen.panda.R.id.vipPurchasedView, 12);
        sViewsWithIds.put(com.jalvofen.panda.R.id.itemFeedback, 13);
        sViewsWithIds.put(com.jalvofen.panda.R.id.itemLanguage, 14);
        sViewsWithIds.put(com.jalvofen.panda.R.id.itemAppearance, 15);
        sViewsWithIds.put(com.jalvofen.panda.R.id.itemAbout, 16);
        sViewsWithIds.put(com.jalvofen.panda.R.id.itemLogout, 17);
    }
    /**
     * Starts with every bit set so the binding reads as pending even before the constructor calls
     * invalidateAll. From then on only bit 0x1 is used.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentMeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 18 is the root in slot 0 plus the seventeen mapped ids. mapBindings walks the
        // tree and puts each view it finds at the slot that sViewsWithIds gives for its id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    public FragmentMeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's field order, not slot order. For example, btnLogin comes
        // first but reads slot 5 because R.id.btnLogin was put at 5. The leading 0 means no
        // observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.hjq.shape.view.ShapeTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.jalvofen.panda.ui.view.MeMoreItemView) bindings[16]
            , (com.jalvofen.panda.ui.view.MeMoreItemView) bindings[15]
            , (com.jalvofen.panda.ui.view.MeMoreItemView) bindings[13]
            , (com.jalvofen.panda.ui.view.MeMoreItemView) bindings[14]
            , (com.jalvofen.panda.ui.view.MeMoreItemView) bindings[17]
            , (com.jalvofen.panda.ui.view.RoundCornerImageView) bindings[3]
            , (android.view.View) bindings[1]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[10]
            , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[7]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[8]
            , (me.grantland.widget.AutofitTextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (com.flyjingfish.gradienttextviewlib.GradientTextView) bindings[9]
            , (com.jalvofen.panda.ui.view.VipPurchasedView) bindings[12]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must come after every field is assigned, because it schedules the binding pass that uses
        // this object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Takes the same lock that hasPendingBindings and executeBindings use, so the flag is
        // never read half-updated.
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
        boolean variableSet = true;
            // Reports success for any variableId and stores nothing, since this class has no
            // variable fields.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered there is nothing to observe, so no change ever asks
        // for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole binding pass. hasPendingBindings then returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
