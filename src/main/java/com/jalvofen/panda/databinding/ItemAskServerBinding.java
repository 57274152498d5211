/*
 * Inflates or wraps the item_ask_server layout and keeps typed references to its ConstraintLayout
 * root and fourteen other views. These include a Lottie animation, a TeXView, image views, a
 * ConstraintLayout Group and several plain Views. inflate passes the tree to bind, which checks
 * thirteen ids in order and fails with a NullPointerException on the first absent one. The
 * remaining field, layoutServer, is taken from the root itself rather than looked up.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXView;

public final class ItemAskServerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout groupFeedBack;

  /**
   * Being a ConstraintLayout Group, setting its visibility applies to the views it references, not
   * to a container of its own.
   */
  @NonNull
  public final Group layoutError;

  @NonNull
  public final View layoutRetry;

  /**
   * Holds the same object as rootView, so any change made through one is seen through the other.
   */
  @NonNull
  public final ConstraintLayout layoutServer;

  @NonNull
  public final LottieAnimationView serverLoading;

  @NonNull
  public final AppCompatTextView tvAskServerName;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final AppCompatImageView viewAskServerHead;

  @NonNull
  public final View viewBad;

  @NonNull
  public final View viewCopy;

  @NonNull
  public final AppCompatImageView viewGood;

  @NonNull
  public final View viewReload;

  @NonNull
  public final View viewRetry;

  @NonNull
  public final TeXView webAskServerMsg;

  public ItemAskServerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout groupFeedBack, @NonNull Group layoutError, @NonNull View layoutRetry,
      @NonNull ConstraintLayout layoutServer, @NonNull LottieAnimationView serverLoading,
      @NonNull AppCompatTextView tvAskServerName, @NonNull TextView tvError,
      @NonNull AppCompatImageView viewAskServerHead, @NonNull View viewBad, @NonNull View viewCopy,
      @NonNull AppCompatImageView viewGood, @NonNull View viewReload, @NonNull View viewRetry,
      @NonNull TeXView webAskServerMsg) {
    this.rootView = rootView;
    this.groupFeedBack = groupFeedBack;
    this.layoutError = layoutError;
    this.layoutRetry = layoutRetry;
    this.layoutServer = layoutServer;
    this.serverLoading = serverLoading;
    this.tvAskServerName = tvAskServerName;
    this.tvError = tvError;
    this.viewAskServerHead = viewAskServerHead;
    this.viewBad = viewBad;
    this.viewCopy = viewCopy;
    this.viewGood = viewGood;
    this.viewReload = viewReload;
    this.viewRetry = viewRetry;
    this.webAskServerMsg = webAskServerMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAskServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAskServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root layout params without attaching it, so root is what gets bound.
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_ask_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAskServerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Checks run in the field order shown. When several views are absent, the message names the
    // earliest one, so reordering these steps changes the error.
    missingId: {
      id = R.id.groupFeedBack;
      LinearLayout groupFeedBack = ViewBindings.findChildViewById(rootView, id);
      if (groupFeedBack == null) {
        break missingId;
      }

      id = R.id.layoutError;
      Group layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layoutRetry;
      View layoutRetry = ViewBindings.findChildViewById(rootView, id);
      if (layoutRetry == null) {
        break missingId;
      }

      // Nothing is looked up and id is not updated here, because the view comes from the root.
      // This cast throws a ClassCastException if the root is not a ConstraintLayout, before any
      // later lookup runs.
      ConstraintLayout layoutServer = (ConstraintLayout) rootView;

      id = R.id.serverLoading;
      LottieAnimationView serverLoading = ViewBindings.findChildViewById(rootView, id);
      if (serverLoading == null) {
        break missingId;
      }

      id = R.id.tvAskServerName;
      AppCompatTextView tvAskServerName = ViewBindings.findChildViewById(rootView, id);
      if (tvAskServerName == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.viewAskServerHead;
      AppCompatImageView viewAskServerHead = ViewBindings.findChildViewById(rootView, id);
      if (viewAskServerHead == null) {
        break missingId;
      }

      id = R.id.viewBad;
      View viewBad = ViewBindings.findChildViewById(rootView, id);
      if (viewBad == null) {
        break missingId;
      }

      id = R.id.viewCopy;
      View viewCopy = ViewBindings.findChildViewById(rootView, id);
      if (viewCopy == null) {
        break missingId;
      }

      id = R.id.viewGood;
      AppCompatImageView viewGood = ViewBindings.findChildViewById(rootView, id);
      if (viewGood == null) {
        break missingId;
      }

      id = R.id.viewReload;
      View viewReload = ViewBindings.findChildViewById(rootView, id);
      if (viewReload == null) {
        break missingId;
      }

      id = R.id.viewRetry;
      View viewRetry = ViewBindings.findChildViewById(rootView, id);
      if (viewRetry == null) {
        break missingId;
      }

      id = R.id.webAskServerMsg;
      TeXView webAskServerMsg = ViewBindings.findChildViewById(rootView, id);
      if (webAskServerMsg == null) {
        break missingId;
      }

      // This repeats the cast already made for layoutServer, so both fields refer to one
      // ConstraintLayout instance.
      return new ItemAskServerBinding((ConstraintLayout) rootView, groupFeedBack, layoutError,
          layoutRetry, layoutServer, serverLoading, tvAskServerName, tvError, viewAskServerHead,
          viewBad, viewCopy, viewGood, viewReload, viewRetry, webAskServerMsg);
    }
    // Reached only by break, so id is the lookup that failed. For example, a missing viewReload
    // produces a message ending in package:id/viewReload.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
