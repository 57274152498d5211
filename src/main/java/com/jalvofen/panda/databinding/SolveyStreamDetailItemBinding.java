/*
 * Binds the solvey_stream_detail_item layout, a LinearLayout root with one TeXView child, to final
 * fields. bind exposes the root both as rootView and as layoutItem and searches only for webview,
 * throwing a NullPointerException with its resource name when it is absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXView;

public final class SolveyStreamDetailItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutItem;

  @NonNull
  public final TeXView webview;

  public SolveyStreamDetailItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutItem, @NonNull TeXView webview) {
    this.rootView = rootView;
    this.layoutItem = layoutItem;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolveyStreamDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolveyStreamDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.solvey_stream_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolveyStreamDetailItemBinding bind(@NonNull View rootView) {
    // The cast comes before the labeled block, so a root of another class throws
    // ClassCastException before the webview search runs.
    LinearLayout layoutItem = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.webview;
      TeXView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The first and second arguments are both the root, so rootView and layoutItem refer to the
      // same LinearLayout.
      return new SolveyStreamDetailItemBinding((LinearLayout) rootView, layoutItem, webview);
    }
    // The block holds one lookup, so the only id this message can name is R.id.webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
