/*
 * Binds layout_vip_introduce_more_ai: three image views, three text views and a FlexboxLayout
 * found by ID, plus the root ConstraintLayout exposed twice, as root and as
 * layoutVipIntroduceMoreAI. Both inflate overloads end in bind. bind either returns an instance
 * with every field set or throws, naming the first missing ID. Its view fields match
 * LayoutVipIntroduceBinding except for layoutSubItems, but the two classes share no type beyond
 * ViewBinding.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.jalvofen.panda.R;

/**
 * A generated class that holds a reference to a view and provides
 * direct access to it.
 */
public final class LayoutVipIntroduceMoreAiBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView ivBetterAI;

  @NonNull
  public final AppCompatImageView ivNoAds;

  @NonNull
  public final AppCompatImageView ivUnlimited;

  /**
   * FlexboxLayout from the Google flexbox library; apart from the root alias, the only field that
   * LayoutVipIntroduceBinding lacks.
   */
  @NonNull
  public final FlexboxLayout layoutSubItems;

  /**
   * Same object as root; bind assigns it from the cast rootView instead of searching by ID.
   */
  @NonNull
  public final ConstraintLayout layoutVipIntroduceMoreAI;

  @NonNull
  public final AppCompatTextView tvBetterAI;

  @NonNull
  public final AppCompatTextView tvNoAds;

  @NonNull
  public final AppCompatTextView tvUnlimited;

  public LayoutVipIntroduceMoreAiBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView ivBetterAI, @NonNull AppCompatImageView ivNoAds,
      @NonNull AppCompatImageView ivUnlimited, @NonNull FlexboxLayout layoutSubItems,
      @NonNull ConstraintLayout layoutVipIntroduceMoreAI, @NonNull AppCompatTextView tvBetterAI,
      @NonNull AppCompatTextView tvNoAds, @NonNull AppCompatTextView tvUnlimited) {
    this.root = root;
    this.ivBetterAI = ivBetterAI;
    this.ivNoAds = ivNoAds;
    this.ivUnlimited = ivUnlimited;
    this.layoutSubItems = layoutSubItems;
    this.layoutVipIntroduceMoreAI = layoutVipIntroduceMoreAI;
    this.tvBetterAI = tvBetterAI;
    this.tvNoAds = tvNoAds;
    this.tvUnlimited = tvUnlimited;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutVipIntroduceMoreAiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVipIntroduceMoreAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the layout root as the returned view, which bind
    // casts, while parent still supplies layout params. Attaching happens only on request, and
    // then parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_vip_introduce_more_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVipIntroduceMoreAiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup breaks out of this labeled block with id set to that view's ID. For
    // example, a layout lacking layoutSubItems exits with id equal to R.id.layoutSubItems after
    // the three image views are found.
    missingId: {
      id = R.id.ivBetterAI;
      AppCompatImageView ivBetterAI = ViewBindings.findChildViewById(rootView, id);
      if (ivBetterAI == null) {
        break missingId;
      }

      id = R.id.ivNoAds;
      AppCompatImageView ivNoAds = ViewBindings.findChildViewById(rootView, id);
      if (ivNoAds == null) {
        break missingId;
      }

      id = R.id.ivUnlimited;
      AppCompatImageView ivUnlimited = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlimited == null) {
        break missingId;
      }

      id = R.id.layoutSubItems;
      FlexboxLayout layoutSubItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubItems == null) {
        break missingId;
      }

      // Placed after the four ID lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only once those four views are found.
      ConstraintLayout layoutVipIntroduceMoreAI = (ConstraintLayout) rootView;

      id = R.id.tvBetterAI;
      AppCompatTextView tvBetterAI = ViewBindings.findChildViewById(rootView, id);
      if (tvBetterAI == null) {
        break missingId;
      }

      id = R.id.tvNoAds;
      AppCompatTextView tvNoAds = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAds == null) {
        break missingId;
      }

      id = R.id.tvUnlimited;
      AppCompatTextView tvUnlimited = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlimited == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; rootView is cast again for root, and that
      // cast already passed above.
      return new LayoutVipIntroduceMoreAiBinding((ConstraintLayout) rootView, ivBetterAI, ivNoAds,
          ivUnlimited, layoutSubItems, layoutVipIntroduceMoreAI, tvBetterAI, tvNoAds, tvUnlimited);
    }
    // Reached only by a break, so id names the missing view; its resource name, of the form
    // package:id/entry, completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
