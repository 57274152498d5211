/*
 * Concrete binding for activity_app_web that gathers the nine views with ids, plus the root, into
 * one array and hands them to the parent constructor. With no variables and no observed fields,
 * its rebinding cycle only tracks a dirty flag: invalidateAll sets it and schedules a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is set.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityAppWebBindingImpl extends ActivityAppWebBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is reserved for the root, so the
   * ids take slots 1 to 9 and the array needs ten entries.
   */
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.titleView, 1);
    sViewsWithIds.put(R.id.layoutWebContainer, 2);
    sViewsWithIds.put(R.id.progressLoading, 3);
    sViewsWithIds.put(R.id.layoutError, 4);
    sViewsWithIds.put(R.id.tvError, 5);
    sViewsWithIds.put(R.id.btnRetry, 6);
    sViewsWithIds.put(R.id.layoutTutorVoiceLoading, 7);
    sViewsWithIds.put(R.id.ivTutorVoiceLoading, 8);
    sViewsWithIds.put(R.id.btnTutorVoiceCancel, 9);
  }

  /**
   * Starts with all bits set, so the binding counts as pending until the first executeBindings.
   * Reads and writes are guarded by this object's monitor.
   */
  public long mDirtyFlags = -1L;

  // Constructor
  public ActivityAppWebBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    // The count 10 must equal the highest slot in sViewsWithIds plus one; otherwise slot 9,
    // btnTutorVoiceCancel, would fall outside the array.
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, includedLayouts, sViewsWithIds));
  }

  public ActivityAppWebBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the parent constructor's parameter order, not slot order: slot 6 is
    // btnRetry, and slot 0, the root LinearLayout, becomes layoutRoot.
    super(bindingComponent, root, 0,(androidx.appcompat.widget.AppCompatTextView)bindings[6],
    (androidx.appcompat.widget.AppCompatTextView)bindings[9],
    (androidx.appcompat.widget.AppCompatImageView)bindings[8],
    (android.widget.LinearLayout)bindings[4],
    (android.widget.LinearLayout)bindings[0],
    (android.widget.FrameLayout)bindings[7],
    (android.widget.FrameLayout)bindings[2],
    (android.widget.ProgressBar)bindings[3],
    (com.jalvofen.panda.ui.view.TitleView)bindings[1],
    (androidx.appcompat.widget.AppCompatTextView)bindings[5]
    );
        // Clears the plain tag on the root, then setRootTag records this binding on root under its
        // own key.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Only bit 0 is used, because this layout has no variables to track separately.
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
    // Reports every variable as set and stores nothing, because this binding has no variables to
    // assign.
    boolean variableSet = true;
      
    return variableSet;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // There is nothing to apply, so this only ends the pending state that hasPendingBindings
      // reports.
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No local fields are observed, so every change notice is reported as unhandled.
    switch (localFieldId) {
      default:
        return false;
    }
  }
}
