/*
 * Binds a FAQ sub-item layout whose LinearLayout root holds two TextViews, so callers get typed
 * references instead of repeated lookups. Both inflate overloads end in bind, which finds both
 * children by ID and throws if one is absent. The returned object holds only final references and
 * does not change after construction.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewFaqSubItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvHyperlink;

  @NonNull
  public final TextView tvSubText;

  public ViewFaqSubItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvHyperlink,
      @NonNull TextView tvSubText) {
    this.rootView = rootView;
    this.tvHyperlink = tvHyperlink;
    this.tvSubText = tvSubText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFaqSubItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFaqSubItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false and added by hand afterwards, so bind always
    // receives the layout's own root rather than the parent. The parent is still passed so the
    // root gets layout params that suit it.
    View root = inflater.inflate(R.layout.view_faq_sub_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFaqSubItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_hyperlink;
      TextView tvHyperlink = ViewBindings.findChildViewById(rootView, id);
      if (tvHyperlink == null) {
        break missingId;
      }

      id = R.id.tvSubText;
      TextView tvSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvSubText == null) {
        break missingId;
      }

      return new ViewFaqSubItemBinding((LinearLayout) rootView, tvHyperlink, tvSubText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
