/*
 * Binds the tab_model_option layout to a holder with typed references to its root, an icon, a
 * title, a ShapeTextView tag and layoutModelItem. Both inflate methods inflate the layout
 * detached, add it to the parent by hand only when asked, and then call bind, which fails with an
 * exception naming the first required view it cannot find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class TabModelOptionBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivModelIcon;

  @NonNull
  public final ShapeConstraintLayout layoutModelItem;

  @NonNull
  public final AppCompatTextView tvModelTitle;

  @NonNull
  public final ShapeTextView tvProTag;

  public TabModelOptionBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull AppCompatImageView ivModelIcon,
      @NonNull ShapeConstraintLayout layoutModelItem, @NonNull AppCompatTextView tvModelTitle,
      @NonNull ShapeTextView tvProTag) {
    this.rootView = rootView;
    this.ivModelIcon = ivModelIcon;
    this.layoutModelItem = layoutModelItem;
    this.tvModelTitle = tvModelTitle;
    this.tvProTag = tvProTag;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabModelOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabModelOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_model_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabModelOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order; if both ivModelIcon and tvProTag are missing, the exception
      // names ivModelIcon.
      id = R.id.ivModelIcon;
      AppCompatImageView ivModelIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivModelIcon == null) {
        break missingId;
      }

      // Unlike the other bindings here, layoutModelItem is looked up as a child rather than cast
      // from the root, so it is a ShapeConstraintLayout distinct from rootView, since
      // ViewBindings.findChildViewById searches only the root's children.
      id = R.id.layoutModelItem;
      ShapeConstraintLayout layoutModelItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutModelItem == null) {
        break missingId;
      }

      id = R.id.tvModelTitle;
      AppCompatTextView tvModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModelTitle == null) {
        break missingId;
      }

      id = R.id.tvProTag;
      ShapeTextView tvProTag = ViewBindings.findChildViewById(rootView, id);
      if (tvProTag == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a wrongly typed root raises
      // ClassCastException only when every child is present.
      return new TabModelOptionBinding((ShapeConstraintLayout) rootView, ivModelIcon,
          layoutModelItem, tvModelTitle, tvProTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
