/*
 * Concrete binding for activity_login that gathers ten views with ids, plus the root
 * NestedScrollView, into an array. It passes the ten views to the parent constructor and keeps the
 * root in its own rootScrollView field. Its only rebinding state is a single dirty bit, set by
 * invalidateAll and cleared by executeBindings.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.jalvofen.panda.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
  /**
   * The ids take slots 1 to 10, and slot 0 is reserved for the root.
   */
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.iv_back, 1);
    sViewsWithIds.put(R.id.iv_app, 2);
    sViewsWithIds.put(R.id.tv_help, 3);
    sViewsWithIds.put(R.id.typewriterLoginSubject, 4);
    sViewsWithIds.put(R.id.btn_fb, 5);
    sViewsWithIds.put(R.id.btn_gp, 6);
    sViewsWithIds.put(R.id.btn_email, 7);
    sViewsWithIds.put(R.id.btnEmailLink, 8);
    sViewsWithIds.put(R.id.btnQr, 9);
    sViewsWithIds.put(R.id.tv_term, 10);
  }

  /**
   * All bits are set until the constructor's invalidateAll reduces the value to bit 0.
   */
  public long mDirtyFlags = -1L;
  /**
   * Holds the root as a NestedScrollView, because the parent class has no field for the layout
   * root.
   */
  @NonNull
  public final NestedScrollView rootScrollView;

  // Constructor
  public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    // Eleven slots: the ten from sViewsWithIds plus slot 0 for the root. A smaller count would
    // push tv_term's slot 10 out of range.
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, sViewsWithIds));
  }

  public ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the parent's field order: btn_email is slot 7, btnEmailLink 8, btn_fb
    // 5, btn_gp 6 and btnQr 9, followed by the images, the texts and the typewriter view in slot
    // 4.
    super(bindingComponent, root, 0,(com.jalvofen.panda.ui.login.LoginButton)bindings[7]
    ,
    (com.jalvofen.panda.ui.login.LoginButton)bindings[8]
    ,
    (com.jalvofen.panda.ui.login.LoginButton)bindings[5]
    ,
    (com.jalvofen.panda.ui.login.LoginButton)bindings[6]
    ,
    (com.jalvofen.panda.ui.login.LoginButton)bindings[9]
    ,
    (androidx.appcompat.widget.AppCompatImageView)bindings[2]
    ,
    (androidx.appcompat.widget.AppCompatImageView)bindings[1]
    ,
    (androidx.appcompat.widget.AppCompatTextView)bindings[3]
    ,
    (androidx.appcompat.widget.AppCompatTextView)bindings[10]
    ,
    (com.jalvofen.panda.ui.login.LoginSubjectTypewriterView)bindings[4]
    );
        // Assigned after super because Java requires the parent constructor call to come first.
        // The cast fails if the layout root is not a NestedScrollView.
        this.rootScrollView = ((androidx.core.widget.NestedScrollView)bindings[0]);
        this.rootScrollView.setTag(null);
        setRootTag(root);
        // invalidateAll runs last, so the first rebind is scheduled only after every field has
        // been set.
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
    // There are no variables, so any id is reported as set and nothing is stored.
    boolean variableSet = true;
      
    return variableSet;
  }

  @Override
  public void executeBindings() {
    // Nothing is bound from variables; clearing the flag only ends the pending state that
    // hasPendingBindings reports.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No local fields are observed, so every change notice returns false.
    switch (localFieldId) {
      default:
        return false;
    }
  }
}
