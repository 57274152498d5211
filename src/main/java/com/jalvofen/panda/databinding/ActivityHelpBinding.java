/*
 * Holds direct references to the help screen's views, without the data binding machinery: a title
 * bar, three step titles and descriptions, an animation, a scroll area, a history list and a
 * bottom navigation bar. Both inflate overloads end in bind. bind looks up each of the sixteen
 * child views by id inside a labeled block and stops at the first one it cannot find. A miss
 * becomes a NullPointerException that names that view's resource. If every view is found, bind
 * builds the binding with a ConstraintLayout root, which getRoot returns.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.TitleView;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout bottomNav;

  @NonNull
  public final ShapeLinearLayout cardStepDetail;

  @NonNull
  public final LottieAnimationView ivStep1;

  @NonNull
  public final LinearLayout layoutHistory;

  @NonNull
  public final NestedScrollView layoutScroll;

  @NonNull
  public final AppCompatImageView navAiTutor;

  @NonNull
  public final View navHistory;

  @NonNull
  public final AppCompatImageView navMe;

  @NonNull
  public final AppCompatImageView navScan;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final TextView tvStep1Desc;

  @NonNull
  public final TextView tvStep1Title;

  @NonNull
  public final TextView tvStep2Desc;

  @NonNull
  public final TextView tvStep2Title;

  @NonNull
  public final TextView tvStep3Desc;

  @NonNull
  public final TextView tvStep3Title;

  /**
   * Each argument is required and stored as given. bind is the route that guarantees none of them
   * is null.
   */
  public ActivityHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeConstraintLayout bottomNav, @NonNull ShapeLinearLayout cardStepDetail,
      @NonNull LottieAnimationView ivStep1, @NonNull LinearLayout layoutHistory,
      @NonNull NestedScrollView layoutScroll, @NonNull AppCompatImageView navAiTutor,
      @NonNull View navHistory, @NonNull AppCompatImageView navMe,
      @NonNull AppCompatImageView navScan, @NonNull TitleView titleView,
      @NonNull TextView tvStep1Desc, @NonNull TextView tvStep1Title, @NonNull TextView tvStep2Desc,
      @NonNull TextView tvStep2Title, @NonNull TextView tvStep3Desc,
      @NonNull TextView tvStep3Title) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.cardStepDetail = cardStepDetail;
    this.ivStep1 = ivStep1;
    this.layoutHistory = layoutHistory;
    this.layoutScroll = layoutScroll;
    this.navAiTutor = navAiTutor;
    this.navHistory = navHistory;
    this.navMe = navMe;
    this.navScan = navScan;
    this.titleView = titleView;
    this.tvStep1Desc = tvStep1Desc;
    this.tvStep1Title = tvStep1Title;
    this.tvStep2Desc = tvStep2Desc;
    this.tvStep2Title = tvStep2Title;
    this.tvStep3Desc = tvStep3Desc;
    this.tvStep3Title = tvStep3Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout's ConstraintLayout root, which is the view to add to a parent or set as
    // content.
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the returned root is detached until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to attachToRoot so that inflate returns the layout's own root instead of
    // parent, and bind therefore receives the ConstraintLayout. parent, when given, still supplies
    // the layout parameters.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching. A break therefore leaves id naming the first
    // view that was not found, and the code after the block reports it.
    missingId: {
      id = R.id.bottomNav;
      // A null result means no view with this id exists under rootView, which ends the lookup at
      // once.
      ShapeConstraintLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.cardStepDetail;
      ShapeLinearLayout cardStepDetail = ViewBindings.findChildViewById(rootView, id);
      if (cardStepDetail == null) {
        break missingId;
      }

      id = R.id.ivStep1;
      LottieAnimationView ivStep1 = ViewBindings.findChildViewById(rootView, id);
      if (ivStep1 == null) {
        break missingId;
      }

      id = R.id.layoutHistory;
      LinearLayout layoutHistory = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistory == null) {
        break missingId;
      }

      id = R.id.layoutScroll;
      NestedScrollView layoutScroll = ViewBindings.findChildViewById(rootView, id);
      if (layoutScroll == null) {
        break missingId;
      }

      id = R.id.navAiTutor;
      AppCompatImageView navAiTutor = ViewBindings.findChildViewById(rootView, id);
      if (navAiTutor == null) {
        break missingId;
      }

      id = R.id.navHistory;
      // navHistory is kept as a plain View, so any view type carrying this id satisfies the
      // lookup.
      View navHistory = ViewBindings.findChildViewById(rootView, id);
      if (navHistory == null) {
        break missingId;
      }

      id = R.id.navMe;
      AppCompatImageView navMe = ViewBindings.findChildViewById(rootView, id);
      if (navMe == null) {
        break missingId;
      }

      id = R.id.navScan;
      AppCompatImageView navScan = ViewBindings.findChildViewById(rootView, id);
      if (navScan == null) {
        break missingId;
      }

      id = R.id.titleView;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tvStep1Desc;
      TextView tvStep1Desc = ViewBindings.findChildViewById(rootView, id);
      if (tvStep1Desc == null) {
        break missingId;
      }

      id = R.id.tvStep1Title;
      TextView tvStep1Title = ViewBindings.findChildViewById(rootView, id);
      if (tvStep1Title == null) {
        break missingId;
      }

      id = R.id.tvStep2Desc;
      TextView tvStep2Desc = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2Desc == null) {
        break missingId;
      }

      id = R.id.tvStep2Title;
      TextView tvStep2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2Title == null) {
        break missingId;
      }

      id = R.id.tvStep3Desc;
      TextView tvStep3Desc = ViewBindings.findChildViewById(rootView, id);
      if (tvStep3Desc == null) {
        break missingId;
      }

      id = R.id.tvStep3Title;
      TextView tvStep3Title = ViewBindings.findChildViewById(rootView, id);
      if (tvStep3Title == null) {
        break missingId;
      }

      // This line is reached only when all sixteen lookups succeed. rootView must itself be a
      // ConstraintLayout, or the cast throws ClassCastException.
      return new ActivityHelpBinding((ConstraintLayout) rootView, bottomNav, cardStepDetail,
          ivStep1, layoutHistory, layoutScroll, navAiTutor, navHistory, navMe, navScan, titleView,
          tvStep1Desc, tvStep1Title, tvStep2Desc, tvStep2Title, tvStep3Desc, tvStep3Title);
    }
    // Turns the failing id into its full resource name for the message. For example, a missing
    // title view is reported as com.jalvofen.panda:id/titleView.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means a caller never receives a binding whose
    // fields could be null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
