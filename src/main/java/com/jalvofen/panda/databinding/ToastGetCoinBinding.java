/*
 * Binds the toast_get_coin layout to a holder whose root is a ShapeLinearLayout and whose two
 * children are the views with ids iv_gem and tv_gem. The child types and ids match
 * ToastGemBinding; only the layout resource and the root type differ, so each binding must be used
 * with its own layout.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ToastGetCoinBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ImageView ivGem;

  @NonNull
  public final TextView tvGem;

  public ToastGetCoinBinding(@NonNull ShapeLinearLayout rootView, @NonNull ImageView ivGem,
      @NonNull TextView tvGem) {
    this.rootView = rootView;
    this.ivGem = ivGem;
    this.tvGem = tvGem;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastGetCoinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastGetCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the layout is added by parent.addView after inflation, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.toast_get_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastGetCoinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      return new ToastGetCoinBinding((ShapeLinearLayout) rootView, ivGem, tvGem);
    }
    // id still holds the id of the lookup that failed; if iv_gem is missing, tv_gem is never
    // searched and the message names iv_gem.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
