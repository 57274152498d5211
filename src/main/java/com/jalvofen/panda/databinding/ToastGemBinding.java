/*
 * Binds the toast_gem layout, a LinearLayout root holding an ImageView and a TextView found by the
 * ids iv_gem and tv_gem. inflate inflates it detached, adds it to the parent only on request, and
 * passes it to bind, which returns the holder or throws naming the first id that is missing.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ToastGemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivGem;

  @NonNull
  public final TextView tvGem;

  public ToastGemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivGem,
      @NonNull TextView tvGem) {
    this.rootView = rootView;
    this.ivGem = ivGem;
    this.tvGem = tvGem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastGemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastGemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.toast_gem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastGemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // R.id.iv_gem is a single resource id also looked up by ToastGetCoinBinding, so the two
      // bindings find their views by the same integer in different layouts.
      id = R.id.iv_gem;
      ImageView ivGem = ViewBindings.findChildViewById(rootView, id);
      if (ivGem == null) {
        break missingId;
      }

      id = R.id.tv_gem;
      TextView tvGem = ViewBindings.findChildViewById(rootView, id);
      if (tvGem == null) {
        break missingId;
      }

      // The cast comes last, after both lookups pass; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ToastGemBinding((LinearLayout) rootView, ivGem, tvGem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
