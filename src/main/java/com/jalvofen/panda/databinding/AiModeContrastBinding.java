/*
 * Holds direct references to the root and 23 child views of the ai_mode_contrast layout so callers
 * can skip repeated findViewById calls. inflate builds the view tree, attaches it to the parent
 * only on request, and hands the root to bind. bind looks up every child id in a fixed order and
 * either constructs the binding or throws, naming the first id it could not find. No state is kept
 * beyond the final view references, so a binding stays valid only for the tree it was built from.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

import me.grantland.widget.AutofitTextView;

public final class AiModeContrastBinding implements ViewBinding {
  /**
   * Layout root; bind casts the passed view to ShapeConstraintLayout, so a root of any other type
   * throws ClassCastException.
   */
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView benefitsHeader;

  @NonNull
  public final AutofitTextView freeHeader;

  @NonNull
  public final AppCompatImageView ivPremiumHeader;

  @NonNull
  public final AppCompatTextView ivSpecializedAI;

  @NonNull
  public final View lineFreeHeader;

  @NonNull
  public final FrameLayout premiumHeader;

  @NonNull
  public final ShapeConstraintLayout row1;

  @NonNull
  public final AppCompatTextView row1Benefit;

  @NonNull
  public final FrameLayout row1Free;

  @NonNull
  public final FrameLayout row1Premium;

  /**
   * Among the bound views, only row 1 has a FlexboxLayout container for sub-items.
   */
  @NonNull
  public final FlexboxLayout row1SubItems;

  @NonNull
  public final ShapeConstraintLayout row2;

  @NonNull
  public final AppCompatTextView row2Benefit;

  @NonNull
  public final FrameLayout row2Free;

  @NonNull
  public final FrameLayout row2Premium;

  @NonNull
  public final ShapeConstraintLayout row3;

  /**
   * Unlike rows 1 and 2, whose benefit cells are AppCompatTextViews, row 3's is a LinearLayout and
   * row 4's a plain TextView, so code that sets benefit text must handle these rows separately.
   */
  @NonNull
  public final LinearLayout row3Benefit;

  @NonNull
  public final FrameLayout row3Free;

  @NonNull
  public final FrameLayout row3Premium;

  @NonNull
  public final ShapeConstraintLayout row4;

  @NonNull
  public final TextView row4Benefit;

  @NonNull
  public final FrameLayout row4Free;

  @NonNull
  public final FrameLayout row4Premium;

  /**
   * Stores each view without checks; bind is the path that ensures none of them is null.
   */
  public AiModeContrastBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull AppCompatTextView benefitsHeader, @NonNull AutofitTextView freeHeader,
      @NonNull AppCompatImageView ivPremiumHeader, @NonNull AppCompatTextView ivSpecializedAI,
      @NonNull View lineFreeHeader, @NonNull FrameLayout premiumHeader,
      @NonNull ShapeConstraintLayout row1, @NonNull AppCompatTextView row1Benefit,
      @NonNull FrameLayout row1Free, @NonNull FrameLayout row1Premium,
      @NonNull FlexboxLayout row1SubItems, @NonNull ShapeConstraintLayout row2,
      @NonNull AppCompatTextView row2Benefit, @NonNull FrameLayout row2Free,
      @NonNull FrameLayout row2Premium, @NonNull ShapeConstraintLayout row3,
      @NonNull LinearLayout row3Benefit, @NonNull FrameLayout row3Free,
      @NonNull FrameLayout row3Premium, @NonNull ShapeConstraintLayout row4,
      @NonNull TextView row4Benefit, @NonNull FrameLayout row4Free,
      @NonNull FrameLayout row4Premium) {
    this.rootView = rootView;
    this.benefitsHeader = benefitsHeader;
    this.freeHeader = freeHeader;
    this.ivPremiumHeader = ivPremiumHeader;
    this.ivSpecializedAI = ivSpecializedAI;
    this.lineFreeHeader = lineFreeHeader;
    this.premiumHeader = premiumHeader;
    this.row1 = row1;
    this.row1Benefit = row1Benefit;
    this.row1Free = row1Free;
    this.row1Premium = row1Premium;
    this.row1SubItems = row1SubItems;
    this.row2 = row2;
    this.row2Benefit = row2Benefit;
    this.row2Free = row2Free;
    this.row2Premium = row2Premium;
    this.row3 = row3;
    this.row3Benefit = row3Benefit;
    this.row3Free = row3Free;
    this.row3Premium = row3Premium;
    this.row4 = row4;
    this.row4Benefit = row4Benefit;
    this.row4Free = row4Free;
    this.row4Premium = row4Premium;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiModeContrastBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so layout_ attributes on the root are not
    // applied against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiModeContrastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params; attaching is
    // done by the explicit addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.ai_mode_contrast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a child is missing, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static AiModeContrastBinding bind(@NonNull View rootView) {
    // Children are looked up in order; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets each failed lookup jump past the constructor call while id still
    // holds the value that failed; lookups after the first miss are never made, so when several
    // views are absent only the earliest in this order is reported.
    missingId: {
      id = R.id.benefitsHeader;
      // findChildViewById searches beneath rootView, so the root itself never matches an id.
      AppCompatTextView benefitsHeader = ViewBindings.findChildViewById(rootView, id);
      if (benefitsHeader == null) {
        break missingId;
      }

      id = R.id.freeHeader;
      AutofitTextView freeHeader = ViewBindings.findChildViewById(rootView, id);
      if (freeHeader == null) {
        break missingId;
      }

      id = R.id.ivPremiumHeader;
      AppCompatImageView ivPremiumHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivPremiumHeader == null) {
        break missingId;
      }

      id = R.id.ivSpecializedAI;
      AppCompatTextView ivSpecializedAI = ViewBindings.findChildViewById(rootView, id);
      if (ivSpecializedAI == null) {
        break missingId;
      }

      id = R.id.lineFreeHeader;
      View lineFreeHeader = ViewBindings.findChildViewById(rootView, id);
      if (lineFreeHeader == null) {
        break missingId;
      }

      id = R.id.premiumHeader;
      FrameLayout premiumHeader = ViewBindings.findChildViewById(rootView, id);
      if (premiumHeader == null) {
        break missingId;
      }

      id = R.id.row1;
      ShapeConstraintLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.row1Benefit;
      AppCompatTextView row1Benefit = ViewBindings.findChildViewById(rootView, id);
      if (row1Benefit == null) {
        break missingId;
      }

      id = R.id.row1Free;
      FrameLayout row1Free = ViewBindings.findChildViewById(rootView, id);
      if (row1Free == null) {
        break missingId;
      }

      id = R.id.row1Premium;
      FrameLayout row1Premium = ViewBindings.findChildViewById(rootView, id);
      if (row1Premium == null) {
        break missingId;
      }

      id = R.id.row1SubItems;
      FlexboxLayout row1SubItems = ViewBindings.findChildViewById(rootView, id);
      if (row1SubItems == null) {
        break missingId;
      }

      id = R.id.row2;
      ShapeConstraintLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.row2Benefit;
      AppCompatTextView row2Benefit = ViewBindings.findChildViewById(rootView, id);
      if (row2Benefit == null) {
        break missingId;
      }

      id = R.id.row2Free;
      FrameLayout row2Free = ViewBindings.findChildViewById(rootView, id);
      if (row2Free == null) {
        break missingId;
      }

      id = R.id.row2Premium;
      FrameLayout row2Premium = ViewBindings.findChildViewById(rootView, id);
      if (row2Premium == null) {
        break missingId;
      }

      id = R.id.row3;
      ShapeConstraintLayout row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }

      id = R.id.row3Benefit;
      LinearLayout row3Benefit = ViewBindings.findChildViewById(rootView, id);
      if (row3Benefit == null) {
        break missingId;
      }

      id = R.id.row3Free;
      FrameLayout row3Free = ViewBindings.findChildViewById(rootView, id);
      if (row3Free == null) {
        break missingId;
      }

      id = R.id.row3Premium;
      FrameLayout row3Premium = ViewBindings.findChildViewById(rootView, id);
      if (row3Premium == null) {
        break missingId;
      }

      id = R.id.row4;
      ShapeConstraintLayout row4 = ViewBindings.findChildViewById(rootView, id);
      if (row4 == null) {
        break missingId;
      }

      id = R.id.row4Benefit;
      TextView row4Benefit = ViewBindings.findChildViewById(rootView, id);
      if (row4Benefit == null) {
        break missingId;
      }

      id = R.id.row4Free;
      FrameLayout row4Free = ViewBindings.findChildViewById(rootView, id);
      if (row4Free == null) {
        break missingId;
      }

      id = R.id.row4Premium;
      FrameLayout row4Premium = ViewBindings.findChildViewById(rootView, id);
      if (row4Premium == null) {
        break missingId;
      }

      // Reached only when all 23 lookups succeed.
      return new AiModeContrastBinding((ShapeConstraintLayout) rootView, benefitsHeader, freeHeader,
          ivPremiumHeader, ivSpecializedAI, lineFreeHeader, premiumHeader, row1, row1Benefit,
          row1Free, row1Premium, row1SubItems, row2, row2Benefit, row2Free, row2Premium, row3,
          row3Benefit, row3Free, row3Premium, row4, row4Benefit, row4Free, row4Premium);
    }
    // Example: if row2Free is absent, the 13 lookups before it succeed, id still equals
    // R.id.row2Free, and the message ends with the resource name in the form package:id/row2Free.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, keeps the @NonNull return contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
