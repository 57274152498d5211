/*
 * Holds typed references to the checkout dialog layout's root, progress bar and web view. Inflate
 * builds the layout, optionally adds it to a parent, then passes the new root to bind, which looks
 * up both children by ID and throws if either is missing.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public final class DialogSpCheckoutWebBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ProgressBar checkoutProgress;

  @NonNull
  public final WebView checkoutWebView;

  public DialogSpCheckoutWebBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ProgressBar checkoutProgress, @NonNull WebView checkoutWebView) {
    this.rootView = rootView;
    this.checkoutProgress = checkoutProgress;
    this.checkoutWebView = checkoutWebView;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSpCheckoutWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSpCheckoutWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, and the view is added separately below. So
    // when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_sp_checkout_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSpCheckoutWebBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the ID that was
    // not found, so the exception below can name it.
    missingId: {
      id = R.id.checkoutProgress;
      ProgressBar checkoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (checkoutProgress == null) {
        break missingId;
      }

      id = R.id.checkoutWebView;
      WebView checkoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (checkoutWebView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ShapeConstraintLayout; any other root
      // type throws ClassCastException here.
      return new DialogSpCheckoutWebBinding((ShapeConstraintLayout) rootView, checkoutProgress,
          checkoutWebView);
    }
    // This converts the numeric ID to its full resource name, so the message shows a readable name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
