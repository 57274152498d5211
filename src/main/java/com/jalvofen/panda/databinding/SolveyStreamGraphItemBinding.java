/*
 * Holds typed references for the solvey_stream_graph_item layout, covering its loading indicator,
 * TeX graph view, two Group helpers, full-screen controls and loading message, with the root
 * stored as both rootView and layoutItem. bind fetches eight children in a fixed order, stops at
 * the first absent one and throws with its resource name, so a returned holder never has a null
 * field. How the loading and full-screen parts are shown or hidden is left to callers through
 * these references.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXView;
import com.jalvofen.panda.ui.view.DotProgressBar;

public final class SolveyStreamGraphItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final DotProgressBar graphLoading;

  @NonNull
  public final TeXView graphView;

  /**
   * A ConstraintLayout Group sets visibility for the views it references, so changing this field's
   * visibility affects those views rather than a single widget.
   */
  @NonNull
  public final Group groupGraphFull;

  @NonNull
  public final Group groupGraphLoading;

  @NonNull
  public final AppCompatImageView ivFullScreenArrow;

  /**
   * layoutGraphFull is typed only as View, so callers get no subclass methods from it without a
   * cast.
   */
  @NonNull
  public final View layoutGraphFull;

  @NonNull
  public final ConstraintLayout layoutItem;

  @NonNull
  public final AppCompatTextView tvFullScreen;

  @NonNull
  public final AppCompatTextView tvGraphLoadingMsg;

  public SolveyStreamGraphItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull DotProgressBar graphLoading, @NonNull TeXView graphView,
      @NonNull Group groupGraphFull, @NonNull Group groupGraphLoading,
      @NonNull AppCompatImageView ivFullScreenArrow, @NonNull View layoutGraphFull,
      @NonNull ConstraintLayout layoutItem, @NonNull AppCompatTextView tvFullScreen,
      @NonNull AppCompatTextView tvGraphLoadingMsg) {
    this.rootView = rootView;
    this.graphLoading = graphLoading;
    this.graphView = graphView;
    this.groupGraphFull = groupGraphFull;
    this.groupGraphLoading = groupGraphLoading;
    this.ivFullScreenArrow = ivFullScreenArrow;
    this.layoutGraphFull = layoutGraphFull;
    this.layoutItem = layoutItem;
    this.tvFullScreen = tvFullScreen;
    this.tvGraphLoadingMsg = tvGraphLoadingMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolveyStreamGraphItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolveyStreamGraphItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only for layout params; if attachToParent is true the parent
    // must be non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.solvey_stream_graph_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolveyStreamGraphItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup exit to one shared error path; id is reassigned
    // before each search so it always names the lookup that failed.
    missingId: {
      id = R.id.graphLoading;
      DotProgressBar graphLoading = ViewBindings.findChildViewById(rootView, id);
      if (graphLoading == null) {
        break missingId;
      }

      id = R.id.graphView;
      TeXView graphView = ViewBindings.findChildViewById(rootView, id);
      if (graphView == null) {
        break missingId;
      }

      id = R.id.groupGraphFull;
      Group groupGraphFull = ViewBindings.findChildViewById(rootView, id);
      if (groupGraphFull == null) {
        break missingId;
      }

      id = R.id.groupGraphLoading;
      Group groupGraphLoading = ViewBindings.findChildViewById(rootView, id);
      if (groupGraphLoading == null) {
        break missingId;
      }

      id = R.id.ivFullScreenArrow;
      AppCompatImageView ivFullScreenArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivFullScreenArrow == null) {
        break missingId;
      }

      id = R.id.layoutGraphFull;
      View layoutGraphFull = ViewBindings.findChildViewById(rootView, id);
      if (layoutGraphFull == null) {
        break missingId;
      }

      // This cast runs only after six lookups succeed, so a root that is not a ConstraintLayout
      // surfaces as ClassCastException only once those children are present.
      ConstraintLayout layoutItem = (ConstraintLayout) rootView;

      id = R.id.tvFullScreen;
      AppCompatTextView tvFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (tvFullScreen == null) {
        break missingId;
      }

      id = R.id.tvGraphLoadingMsg;
      AppCompatTextView tvGraphLoadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvGraphLoadingMsg == null) {
        break missingId;
      }

      return new SolveyStreamGraphItemBinding((ConstraintLayout) rootView, graphLoading, graphView,
          groupGraphFull, groupGraphLoading, ivFullScreenArrow, layoutGraphFull, layoutItem,
          tvFullScreen, tvGraphLoadingMsg);
    }
    // Example: a layout without graphLoading or tvFullScreen fails at the first check with id
    // equal to R.id.graphLoading, so the message names graphLoading and tvFullScreen is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
