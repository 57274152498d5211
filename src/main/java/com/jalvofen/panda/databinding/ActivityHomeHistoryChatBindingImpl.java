/*
 * Concrete binding for activity_home_history_chat that places the title bar and the content host
 * in array slots and passes them, with the root, to the parent constructor. Its only state is a
 * dirty flag: invalidateAll sets it, executeBindings clears it, and hasPendingBindings reads it.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivityHomeHistoryChatBindingImpl extends ActivityHomeHistoryChatBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
  /**
   * titleView takes slot 1, contentHost slot 2 and the root slot 0, so mapBindings is given a size
   * of 3.
   */
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.titleView, 1);
    sViewsWithIds.put(R.id.contentHost, 2);
  }

  public long mDirtyFlags = -1L;

  // Constructor
  public ActivityHomeHistoryChatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, sViewsWithIds));
  }

  public ActivityHomeHistoryChatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 2 comes first because the parent constructor lists contentHost before layoutRoot and
    // titleView.
    super(bindingComponent, root, 0,(androidx.fragment.app.FragmentContainerView)bindings[2]
    ,
    (android.widget.LinearLayout)bindings[0]
    ,
    (com.jalvofen.panda.ui.view.TitleView)bindings[1]
    );
        // Clears the root's plain tag; setRootTag then records this binding on root under its own
        // key.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0 is the only flag; requestRebind then schedules a call to executeBindings.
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
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }
}
