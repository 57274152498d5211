/*
 * Binds the recent-filter dialog, holding its ShapeLinearLayout root and an inner options
 * container of the same type. The inflate overloads create the tree from
 * R.layout.dialog_recent_filter and end in bind, which returns a binding with both references, or
 * throws a NullPointerException naming the options id if that view is absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class DialogRecentFilterBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  /**
   * Same type as the root but found beneath it, so it is a separate child view, not the root
   * itself; its children are not bound here.
   */
  @NonNull
  public final ShapeLinearLayout options;

  public DialogRecentFilterBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeLinearLayout options) {
    this.rootView = rootView;
    this.options = options;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecentFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecentFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here and done once below; a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_recent_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecentFilterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the view if it is missing.
    int id;
    // The only required child; when it is missing, control drops past the block to the throw.
    missingId: {
      id = R.id.options;
      ShapeLinearLayout options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException for any other root type.
      return new DialogRecentFilterBinding((ShapeLinearLayout) rootView, options);
    }
    // Uses the resource name so the error reads as the options id, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
