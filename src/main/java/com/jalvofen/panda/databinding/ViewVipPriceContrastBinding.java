/*
 * Binds the price-comparison layout. inflate builds the tree from R.layout.view_vip_price_contrast
 * and passes its root to bind. bind finds the left and right areas, their logo views and prices,
 * the right area's parent and the shape-styled label by id. The root, cast to ConstraintLayout, is
 * kept as rootView and returned by getRoot. The first of the eight ids found absent stops binding
 * with a NullPointerException that names it.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ViewVipPriceContrastBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout leftArea;

  @NonNull
  public final LinearLayout leftLogos;

  @NonNull
  public final AppCompatTextView leftPrice;

  @NonNull
  public final LinearLayout rightArea;

  @NonNull
  public final LinearLayout rightAreaParent;

  /**
   * Typed as an image view, not as a layout container.
   */
  @NonNull
  public final AppCompatImageView rightLogoLayout;

  @NonNull
  public final AppCompatTextView rightPrice;

  @NonNull
  public final ShapeTextView vsLabel;

  public ViewVipPriceContrastBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout leftArea, @NonNull LinearLayout leftLogos,
      @NonNull AppCompatTextView leftPrice, @NonNull LinearLayout rightArea,
      @NonNull LinearLayout rightAreaParent, @NonNull AppCompatImageView rightLogoLayout,
      @NonNull AppCompatTextView rightPrice, @NonNull ShapeTextView vsLabel) {
    this.rootView = rootView;
    this.leftArea = leftArea;
    this.leftLogos = leftLogos;
    this.leftPrice = leftPrice;
    this.rightArea = rightArea;
    this.rightAreaParent = rightAreaParent;
    this.rightLogoLayout = rightLogoLayout;
    this.rightPrice = rightPrice;
    this.vsLabel = vsLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVipPriceContrastBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVipPriceContrastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced false so the layout's own root comes back. Attaching happens below
    // and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_vip_price_contrast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVipPriceContrastBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // Each id is assigned before its lookup, so on a break id names the absent view. For example,
    // with leftArea and leftLogos present but leftPrice missing, the message names leftPrice and
    // the remaining five ids are skipped.
    missingId: {
      id = R.id.leftArea;
      LinearLayout leftArea = ViewBindings.findChildViewById(rootView, id);
      if (leftArea == null) {
        break missingId;
      }

      id = R.id.leftLogos;
      LinearLayout leftLogos = ViewBindings.findChildViewById(rootView, id);
      if (leftLogos == null) {
        break missingId;
      }

      id = R.id.leftPrice;
      AppCompatTextView leftPrice = ViewBindings.findChildViewById(rootView, id);
      if (leftPrice == null) {
        break missingId;
      }

      id = R.id.rightArea;
      LinearLayout rightArea = ViewBindings.findChildViewById(rootView, id);
      if (rightArea == null) {
        break missingId;
      }

      id = R.id.rightAreaParent;
      LinearLayout rightAreaParent = ViewBindings.findChildViewById(rootView, id);
      if (rightAreaParent == null) {
        break missingId;
      }

      id = R.id.rightLogoLayout;
      AppCompatImageView rightLogoLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLogoLayout == null) {
        break missingId;
      }

      id = R.id.rightPrice;
      AppCompatTextView rightPrice = ViewBindings.findChildViewById(rootView, id);
      if (rightPrice == null) {
        break missingId;
      }

      id = R.id.vsLabel;
      ShapeTextView vsLabel = ViewBindings.findChildViewById(rootView, id);
      if (vsLabel == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ViewVipPriceContrastBinding((ConstraintLayout) rootView, leftArea, leftLogos,
          leftPrice, rightArea, rightAreaParent, rightLogoLayout, rightPrice, vsLabel);
    }
    // getResourceName gives the id's full resource name, so the message identifies the missing
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
