/*
 * Concrete binding for view_annotation_entry. mapBindings collects the root and seven id-tagged
 * views into an eight-slot array, which is handed to the parent constructor, and a single dirty
 * flag tracks pending work. The layout declares no variables or observable fields, so setVariable
 * returns true without storing anything, onFieldChange reports no change, and executeBindings only
 * clears the flag. invalidateAll runs after the fields are set, marking the binding dirty before
 * the first rebind request.
 */
package com.jalvofen.panda.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.v9.AnnotationCircleLoaderView;

public class ViewAnnotationEntryBindingImpl extends ViewAnnotationEntryBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 holds the root, so the ids map to slots 1 through 7. For example, retryButton maps to
    // 5, and the second constructor casts bindings[5] to FrameLayout and passes it as retryButton.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mainContainer, 1);
    sViewsWithIds.put(R.id.loadingView, 2);
    sViewsWithIds.put(R.id.titleText, 3);
    sViewsWithIds.put(R.id.failedContainer, 4);
    sViewsWithIds.put(R.id.retryButton, 5);
    sViewsWithIds.put(R.id.failureInfoContainer, 6);
    sViewsWithIds.put(R.id.failureText, 7);
  }

  public ViewAnnotationEntryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  public ViewAnnotationEntryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (FrameLayout) bindings[0], (LinearLayout) bindings[4]
        , (LinearLayout) bindings[6], (AppCompatTextView) bindings[7]
        , (AnnotationCircleLoaderView) bindings[2]
        , (LinearLayout) bindings[1], (FrameLayout) bindings[5]
        , (AppCompatTextView) bindings[3]
        );
    this.annotationEntryRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Setting 0x1 replaces the initial all-ones value, leaving one bit that marks everything
        // as needing a rebind.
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
