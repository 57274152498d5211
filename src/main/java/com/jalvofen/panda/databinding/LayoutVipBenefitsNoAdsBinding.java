/*
 * Wraps the layout_vip_benefits_no_ads layout, whose only exposed view is its LinearLayout root,
 * so binding needs no child lookups.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalvofen.panda.R;

public final class LayoutVipBenefitsNoAdsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutVipBenefitsNoAdsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVipBenefitsNoAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVipBenefitsNoAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching, when asked for, happens on the next line.
    View root = inflater.inflate(R.layout.layout_vip_benefits_no_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVipBenefitsNoAdsBinding bind(@NonNull View rootView) {
    // With no lookups to fail, a null root is rejected here instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new LayoutVipBenefitsNoAdsBinding((LinearLayout) rootView);
  }
}
