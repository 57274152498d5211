/*
 * Binds the fragment_scan_q_pop layout. inflate builds the view tree, then bind looks up the one
 * required child, ll_god_mode_desc, and stores it with the root LinearLayout. If that child is
 * absent, bind throws an exception that names the missing id instead of returning a binding with a
 * null field.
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

public final class FragmentScanQPopBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llGodModeDesc;

  public FragmentScanQPopBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llGodModeDesc) {
    this.rootView = rootView;
    this.llGodModeDesc = llGodModeDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanQPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanQPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scan_q_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanQPopBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the return and leaves id set to the lookup that
    // failed.
    missingId: {
      id = R.id.ll_god_mode_desc;
      LinearLayout llGodModeDesc = ViewBindings.findChildViewById(rootView, id);
      if (llGodModeDesc == null) {
        break missingId;
      }

      return new FragmentScanQPopBinding((LinearLayout) rootView, llGodModeDesc);
    }
    // getResourceName turns the numeric id into its resource name so the message is readable; here
    // it would name ll_god_mode_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
