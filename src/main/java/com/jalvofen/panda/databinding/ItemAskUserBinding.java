/*
 * Inflates or wraps the item_ask_user layout and keeps its ConstraintLayout root with two text
 * views and an image view. Both inflate overloads finish in bind, which locates all three views by
 * id before creating the object. Because of that, no field is ever null, and a missing view raises
 * a NullPointerException naming it.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemAskUserBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvAskUserMsg;

  @NonNull
  public final AppCompatTextView tvAskUserName;

  @NonNull
  public final AppCompatImageView viewAskHead;

  public ItemAskUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvAskUserMsg, @NonNull AppCompatTextView tvAskUserName,
      @NonNull AppCompatImageView viewAskHead) {
    this.rootView = rootView;
    this.tvAskUserMsg = tvAskUserMsg;
    this.tvAskUserName = tvAskUserName;
    this.viewAskHead = viewAskHead;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAskUserBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached with no params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAskUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attachment is left to addView, which needs parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_ask_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAskUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Ids are tried in the order tvAskUserMsg, tvAskUserName, viewAskHead, and the first failure
    // ends binding.
    missingId: {
      id = R.id.tvAskUserMsg;
      AppCompatTextView tvAskUserMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvAskUserMsg == null) {
        break missingId;
      }

      id = R.id.tvAskUserName;
      AppCompatTextView tvAskUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvAskUserName == null) {
        break missingId;
      }

      id = R.id.viewAskHead;
      AppCompatImageView viewAskHead = ViewBindings.findChildViewById(rootView, id);
      if (viewAskHead == null) {
        break missingId;
      }

      // The cast throws a ClassCastException unless the bound view is a ConstraintLayout.
      return new ItemAskUserBinding((ConstraintLayout) rootView, tvAskUserMsg, tvAskUserName,
          viewAskHead);
    }
    // For example, if only viewAskHead is missing, id still equals R.id.viewAskHead and the
    // message ends in package:id/viewAskHead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
