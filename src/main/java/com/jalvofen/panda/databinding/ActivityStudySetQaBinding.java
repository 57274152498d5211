/*
 * Binds the activity_study_set_qa layout, a ScrollView root holding five buttons and a status
 * text. bind finds each child by ID in the order the fields are declared. It returns a binding
 * only when every child is present; otherwise it throws with the resource name of the first
 * missing one. The inflate methods produce the tree and pass it to bind.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ActivityStudySetQaBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final AppCompatButton btnArmCancel;

  @NonNull
  public final AppCompatButton btnArmLost;

  @NonNull
  public final AppCompatButton btnArmRejected;

  @NonNull
  public final AppCompatButton btnDisarm;

  @NonNull
  public final AppCompatButton btnReadCounts;

  @NonNull
  public final ScrollView layoutRoot;

  @NonNull
  public final AppCompatTextView tvStatus;

  public ActivityStudySetQaBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton btnArmCancel, @NonNull AppCompatButton btnArmLost,
      @NonNull AppCompatButton btnArmRejected, @NonNull AppCompatButton btnDisarm,
      @NonNull AppCompatButton btnReadCounts, @NonNull ScrollView layoutRoot,
      @NonNull AppCompatTextView tvStatus) {
    this.rootView = rootView;
    this.btnArmCancel = btnArmCancel;
    this.btnArmLost = btnArmLost;
    this.btnArmRejected = btnArmRejected;
    this.btnDisarm = btnDisarm;
    this.btnReadCounts = btnReadCounts;
    this.layoutRoot = layoutRoot;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStudySetQaBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStudySetQaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation. A true attachToParent attaches through addView and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_study_set_qa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStudySetQaBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup. Breaking out of this labelled block therefore leaves it
    // on the missing view; for example, a missing btnDisarm leaves R.id.btnDisarm.
    missingId: {
      id = R.id.btnArmCancel;
      AppCompatButton btnArmCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnArmCancel == null) {
        break missingId;
      }

      id = R.id.btnArmLost;
      AppCompatButton btnArmLost = ViewBindings.findChildViewById(rootView, id);
      if (btnArmLost == null) {
        break missingId;
      }

      id = R.id.btnArmRejected;
      AppCompatButton btnArmRejected = ViewBindings.findChildViewById(rootView, id);
      if (btnArmRejected == null) {
        break missingId;
      }

      id = R.id.btnDisarm;
      AppCompatButton btnDisarm = ViewBindings.findChildViewById(rootView, id);
      if (btnDisarm == null) {
        break missingId;
      }

      id = R.id.btnReadCounts;
      AppCompatButton btnReadCounts = ViewBindings.findChildViewById(rootView, id);
      if (btnReadCounts == null) {
        break missingId;
      }

      // The root doubles as layoutRoot without a lookup. A root of another type throws
      // ClassCastException here rather than the missing-view exception.
      ScrollView layoutRoot = (ScrollView) rootView;

      id = R.id.tvStatus;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ActivityStudySetQaBinding((ScrollView) rootView, btnArmCancel, btnArmLost,
          btnArmRejected, btnDisarm, btnReadCounts, layoutRoot, tvStatus);
    }
    // Reached only via a break. The resource name of id becomes part of the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
