/*
 * Binds the item_message_received layout: a ShapeRelativeLayout root holding a retry container, a
 * DotProgressBar, a plain TextView and a TeXViewV2. bind resolves the four children in the order
 * ly_try_again, pb_loading, text_received, text_received_webview and builds the binding only when
 * all four exist. Both inflate overloads end in bind, so a layout missing any of these ids fails
 * at inflation with a NullPointerException that names the first missing id. The binding holds no
 * state beyond these final view references.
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

import com.hjq.shape.layout.ShapeRelativeLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXViewV2;
import com.jalvofen.panda.ui.view.DotProgressBar;

public final class ItemMessageReceivedBinding implements ViewBinding {
  @NonNull
  public final ShapeRelativeLayout rootView;

  @NonNull
  public final LinearLayout lyTryAgain;

  @NonNull
  public final DotProgressBar pbLoading;

  @NonNull
  public final TextView textReceived;

  @NonNull
  public final TeXViewV2 textReceivedWebview;

  public ItemMessageReceivedBinding(@NonNull ShapeRelativeLayout rootView,
      @NonNull LinearLayout lyTryAgain, @NonNull DotProgressBar pbLoading,
      @NonNull TextView textReceived, @NonNull TeXViewV2 textReceivedWebview) {
    this.rootView = rootView;
    this.lyTryAgain = lyTryAgain;
    this.pbLoading = pbLoading;
    this.textReceived = textReceived;
    this.textReceivedWebview = textReceivedWebview;
  }

  @Override
  @NonNull
  public ShapeRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies the root's layout params, while attaching waits for the check below.
    // A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_message_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageReceivedBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // id is rewritten before every lookup, so after a break it names the missing view. For
    // example, if pb_loading is present but text_received is absent, the message ends with
    // text_received's name, and text_received_webview is never looked up.
    missingId: {
      id = R.id.ly_try_again;
      LinearLayout lyTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (lyTryAgain == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      DotProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.text_received;
      TextView textReceived = ViewBindings.findChildViewById(rootView, id);
      if (textReceived == null) {
        break missingId;
      }

      id = R.id.text_received_webview;
      TeXViewV2 textReceivedWebview = ViewBindings.findChildViewById(rootView, id);
      if (textReceivedWebview == null) {
        break missingId;
      }

      return new ItemMessageReceivedBinding((ShapeRelativeLayout) rootView, lyTryAgain, pbLoading,
          textReceived, textReceivedWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
