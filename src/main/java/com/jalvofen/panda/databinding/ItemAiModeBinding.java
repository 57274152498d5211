/*
 * Binds the item_ai_mode layout, exposing its root LinearLayout and six required child views.
 * inflate always inflates without attaching, adds the root to the parent if asked, and passes it
 * to bind. bind resolves the children one at a time in a fixed order. It builds the binding only
 * when every lookup succeeds; otherwise it throws, naming the first id not found.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ItemAiModeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ShapeConstraintLayout clItemRoot;

  @NonNull
  public final AppCompatImageView ivModeIcon;

  @NonNull
  public final TextView tvModeDescription;

  @NonNull
  public final AppCompatTextView tvModeTitle;

  @NonNull
  public final ShapeTextView tvProTag;

  /**
   * vDivider is typed as a plain View, so any view class in the layout satisfies this lookup.
   */
  @NonNull
  public final View vDivider;

  public ItemAiModeBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeConstraintLayout clItemRoot, @NonNull AppCompatImageView ivModeIcon,
      @NonNull TextView tvModeDescription, @NonNull AppCompatTextView tvModeTitle,
      @NonNull ShapeTextView tvProTag, @NonNull View vDivider) {
    this.rootView = rootView;
    this.clItemRoot = clItemRoot;
    this.ivModeIcon = ivModeIcon;
    this.tvModeDescription = tvModeDescription;
    this.tvModeTitle = tvModeTitle;
    this.tvProTag = tvProTag;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ai_mode, parent, false);
    // The root already carries the parent's layout params from the inflate call above, so adding
    // it here keeps them. parent must be non-null when this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiModeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before the lookup, so whichever lookup returns null leaves its id
    // for the error message. The views after it are not checked.
    missingId: {
      id = R.id.clItemRoot;
      ShapeConstraintLayout clItemRoot = ViewBindings.findChildViewById(rootView, id);
      if (clItemRoot == null) {
        break missingId;
      }

      id = R.id.ivModeIcon;
      AppCompatImageView ivModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivModeIcon == null) {
        break missingId;
      }

      id = R.id.tvModeDescription;
      TextView tvModeDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvModeDescription == null) {
        break missingId;
      }

      id = R.id.tvModeTitle;
      AppCompatTextView tvModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModeTitle == null) {
        break missingId;
      }

      id = R.id.tvProTag;
      ShapeTextView tvProTag = ViewBindings.findChildViewById(rootView, id);
      if (tvProTag == null) {
        break missingId;
      }

      id = R.id.vDivider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of any other type fails here with a
      // ClassCastException.
      return new ItemAiModeBinding((LinearLayout) rootView, clItemRoot, ivModeIcon,
          tvModeDescription, tvModeTitle, tvProTag, vDivider);
    }
    // For example, if clItemRoot and ivModeIcon are found but tvModeDescription is not, id still
    // holds R.id.tvModeDescription and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
