/*
 * Binds the solvey_stream_detail_item_answer layout, whose root is a ShapeConstraintLayout, to
 * final fields for a TeXView, two ShapeViews, a ReAnswerEntryView, a Lottie animation view and a
 * text view. Both inflate overloads funnel into bind, which searches six children by id in a fixed
 * order and takes layoutItem straight from the root. The first missing child stops the search with
 * a NullPointerException naming its id, so bind returns a binding only when all six exist.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXView;
import com.jalvofen.panda.ui.detail.ReAnswerEntryView;

public final class SolveyStreamDetailItemAnswerBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final TeXView answerWebView;

  @NonNull
  public final ShapeView breathingLightView;

  @NonNull
  public final ReAnswerEntryView detailReAnswerEntry;

  @NonNull
  public final ShapeView layoutFATip;

  /**
   * Same object as rootView; bind fills it from the root itself, not by an id lookup.
   */
  @NonNull
  public final ShapeConstraintLayout layoutItem;

  @NonNull
  public final LottieAnimationView lottieFinalAnswer;

  @NonNull
  public final AppCompatTextView tvFinalAnswer;

  /**
   * Keeps references only; when built through bind, rootView and layoutItem receive the same
   * instance.
   */
  public SolveyStreamDetailItemAnswerBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull TeXView answerWebView, @NonNull ShapeView breathingLightView,
      @NonNull ReAnswerEntryView detailReAnswerEntry, @NonNull ShapeView layoutFATip,
      @NonNull ShapeConstraintLayout layoutItem, @NonNull LottieAnimationView lottieFinalAnswer,
      @NonNull AppCompatTextView tvFinalAnswer) {
    this.rootView = rootView;
    this.answerWebView = answerWebView;
    this.breathingLightView = breathingLightView;
    this.detailReAnswerEntry = detailReAnswerEntry;
    this.layoutFATip = layoutFATip;
    this.layoutItem = layoutItem;
    this.lottieFinalAnswer = lottieFinalAnswer;
    this.tvFinalAnswer = tvFinalAnswer;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolveyStreamDetailItemAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolveyStreamDetailItemAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, lets the root's layout params be resolved, but attaching is left to
    // the addView call below.
    View root = inflater.inflate(R.layout.solvey_stream_detail_item_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolveyStreamDetailItemAnswerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Each break leaves id at the lookup that failed, which the code after the block reports.
    missingId: {
      id = R.id.answerWebView;
      TeXView answerWebView = ViewBindings.findChildViewById(rootView, id);
      if (answerWebView == null) {
        break missingId;
      }

      id = R.id.breathingLightView;
      ShapeView breathingLightView = ViewBindings.findChildViewById(rootView, id);
      if (breathingLightView == null) {
        break missingId;
      }

      id = R.id.detailReAnswerEntry;
      ReAnswerEntryView detailReAnswerEntry = ViewBindings.findChildViewById(rootView, id);
      if (detailReAnswerEntry == null) {
        break missingId;
      }

      id = R.id.layoutFATip;
      ShapeView layoutFATip = ViewBindings.findChildViewById(rootView, id);
      if (layoutFATip == null) {
        break missingId;
      }

      // This cast sits between the layoutFATip and lottieFinalAnswer lookups, so a root of another
      // class throws ClassCastException before lottieFinalAnswer and tvFinalAnswer are checked.
      ShapeConstraintLayout layoutItem = (ShapeConstraintLayout) rootView;

      id = R.id.lottieFinalAnswer;
      LottieAnimationView lottieFinalAnswer = ViewBindings.findChildViewById(rootView, id);
      if (lottieFinalAnswer == null) {
        break missingId;
      }

      id = R.id.tvFinalAnswer;
      AppCompatTextView tvFinalAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvFinalAnswer == null) {
        break missingId;
      }

      // The root appears twice here, first as rootView and again through layoutItem.
      return new SolveyStreamDetailItemAnswerBinding((ShapeConstraintLayout) rootView,
          answerWebView, breathingLightView, detailReAnswerEntry, layoutFATip, layoutItem,
          lottieFinalAnswer, tvFinalAnswer);
    }
    // Example: if answerWebView through layoutFATip and lottieFinalAnswer are present but
    // tvFinalAnswer is absent, id still holds R.id.tvFinalAnswer when the block is left, and that
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
