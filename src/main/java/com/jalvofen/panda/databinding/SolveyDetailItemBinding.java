/*
 * Binds the solvey_detail_item layout, a LinearLayout root holding a RelativeLayout, a plain View
 * and a WebView, to final fields. Both inflate overloads end in bind, which finds rl_index, v_line
 * and webview in that order and throws a NullPointerException naming the first one that is absent;
 * otherwise it casts the root and builds the binding.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class SolveyDetailItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rlIndex;

  /**
   * Typed as plain View, so bind accepts a view of any class that carries the v_line id.
   */
  @NonNull
  public final View vLine;

  @NonNull
  public final WebView webview;

  public SolveyDetailItemBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout rlIndex, @NonNull View vLine, @NonNull WebView webview) {
    this.rootView = rootView;
    this.rlIndex = rlIndex;
    this.vLine = vLine;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolveyDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolveyDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, attaching happens through addView,
    // and bind still runs on the same root.
    View root = inflater.inflate(R.layout.solvey_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolveyDetailItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.rl_index;
      RelativeLayout rlIndex = ViewBindings.findChildViewById(rootView, id);
      if (rlIndex == null) {
        break missingId;
      }

      id = R.id.v_line;
      View vLine = ViewBindings.findChildViewById(rootView, id);
      if (vLine == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout fails with
      // ClassCastException only after all three children were found.
      return new SolveyDetailItemBinding((LinearLayout) rootView, rlIndex, vLine, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
