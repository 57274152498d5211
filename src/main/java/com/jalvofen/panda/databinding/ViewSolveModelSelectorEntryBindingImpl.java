/*
 * Concrete binding for view_solve_model_selector_entry that has no variables and no observed
 * fields, so binding reduces to a dirty-flag cycle. The first constructor maps the inflated
 * hierarchy into a four-slot array, and the second casts the slots into the parent's fields, tags
 * the root and marks everything dirty. executeBindings only clears the flags; nothing in this
 * class sets view properties.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public class ViewSolveModelSelectorEntryBindingImpl extends ViewSolveModelSelectorEntryBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // Maps each child id to its slot in the bindings array; slot 0 is not listed and is read as
    // the root layout in the constructor below.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ivNavModelIcon, 1);
    sViewsWithIds.put(R.id.tvNavModelName, 2);
    sViewsWithIds.put(R.id.ivNavModelArrow, 3);
  }

  /**
   * Starts with every bit set, so hasPendingBindings is true before the first invalidateAll; every
   * read and write locks on this.
   */
  public long mDirtyFlags = -1L;

  public ViewSolveModelSelectorEntryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public ViewSolveModelSelectorEntryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (AppCompatImageView) bindings[3]
      , (AppCompatImageView) bindings[1]
      , (ShapeConstraintLayout) bindings[0]
      , (AppCompatTextView) bindings[2]
      );
    // Clears the tag that mapBindings read from the root, then setRootTag attaches this binding to
    // the root view.
    this.navModelSelectorEntryRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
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
   * Accepts any id and value without storing either, and always returns true.
   */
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
}
