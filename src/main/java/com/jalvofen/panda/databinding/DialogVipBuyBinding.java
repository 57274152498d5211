/*
 * Wraps the dialog_vip_buy layout so callers get typed references instead of calling findViewById.
 * `inflate` builds the view tree without attaching it, adds it to a parent only when asked, and
 * then hands the root to `bind`. `bind` looks up the single required child, `paywallContainer`,
 * and casts the root to `TopRoundedClipLayout`. If the child is missing, `bind` throws
 * NullPointerException; if the root has another type, the cast fails.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.TopRoundedClipLayout;

public final class DialogVipBuyBinding implements ViewBinding {
  @NonNull
  public final TopRoundedClipLayout rootView;

  @NonNull
  public final FragmentContainerView paywallContainer;

  public DialogVipBuyBinding(@NonNull TopRoundedClipLayout rootView,
      @NonNull FragmentContainerView paywallContainer) {
    this.rootView = rootView;
    this.paywallContainer = paywallContainer;
  }

  @Override
  @NonNull
  public TopRoundedClipLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipBuyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added by hand below, so when `attachToParent` is
    // true `parent` must be non-null or `addView` throws.
    View root = inflater.inflate(R.layout.dialog_vip_buy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipBuyBinding bind(@NonNull View rootView) {
    int id;
    // A `break` out of this labeled block skips the `return` and falls into the error path, with
    // `id` still holding the id whose lookup failed.
    missingId: {
      id = R.id.paywallContainer;
      FragmentContainerView paywallContainer = ViewBindings.findChildViewById(rootView, id);
      if (paywallContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose top element is not a
      // `TopRoundedClipLayout` throws ClassCastException here.
      return new DialogVipBuyBinding((TopRoundedClipLayout) rootView, paywallContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
