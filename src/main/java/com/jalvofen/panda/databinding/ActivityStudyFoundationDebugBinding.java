/*
 * Holds typed references to a LinearLayout root and six named children of the
 * activity_study_foundation_debug layout. The inflate methods build the tree and pass it to bind.
 * bind looks up each required child by ID and either returns a filled binding or throws, naming
 * the first ID it could not find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ActivityStudyFoundationDebugBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnDeckList;

  @NonNull
  public final AppCompatButton btnGate;

  @NonNull
  public final AppCompatButton btnIdToken;

  @NonNull
  public final AppCompatButton btnLoadBridgeDemo;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final AppCompatTextView tvStatus;

  @NonNull
  public final FrameLayout webBridgeDemo;

  public ActivityStudyFoundationDebugBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnDeckList, @NonNull AppCompatButton btnGate,
      @NonNull AppCompatButton btnIdToken, @NonNull AppCompatButton btnLoadBridgeDemo,
      @NonNull LinearLayout layoutRoot, @NonNull AppCompatTextView tvStatus,
      @NonNull FrameLayout webBridgeDemo) {
    this.rootView = rootView;
    this.btnDeckList = btnDeckList;
    this.btnGate = btnGate;
    this.btnIdToken = btnIdToken;
    this.btnLoadBridgeDemo = btnLoadBridgeDemo;
    this.layoutRoot = layoutRoot;
    this.tvStatus = tvStatus;
    this.webBridgeDemo = webBridgeDemo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStudyFoundationDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStudyFoundationDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. Attaching is left to addView below, so attachToParent true
    // with a null parent fails at that call.
    View root = inflater.inflate(R.layout.activity_study_foundation_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStudyFoundationDebugBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break therefore leaves id naming the
    // missing view. Lookups run in field order and stop at the first gap.
    missingId: {
      id = R.id.btnDeckList;
      AppCompatButton btnDeckList = ViewBindings.findChildViewById(rootView, id);
      if (btnDeckList == null) {
        break missingId;
      }

      id = R.id.btnGate;
      AppCompatButton btnGate = ViewBindings.findChildViewById(rootView, id);
      if (btnGate == null) {
        break missingId;
      }

      id = R.id.btnIdToken;
      AppCompatButton btnIdToken = ViewBindings.findChildViewById(rootView, id);
      if (btnIdToken == null) {
        break missingId;
      }

      id = R.id.btnLoadBridgeDemo;
      AppCompatButton btnLoadBridgeDemo = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadBridgeDemo == null) {
        break missingId;
      }

      // The layoutRoot field is the root itself, cast without a lookup. A root that is not a
      // LinearLayout throws ClassCastException.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      id = R.id.tvStatus;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.webBridgeDemo;
      FrameLayout webBridgeDemo = ViewBindings.findChildViewById(rootView, id);
      if (webBridgeDemo == null) {
        break missingId;
      }

      return new ActivityStudyFoundationDebugBinding((LinearLayout) rootView, btnDeckList, btnGate,
          btnIdToken, btnLoadBridgeDemo, layoutRoot, tvStatus, webBridgeDemo);
    }
    // Reached only through a break above. It turns the missing ID into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
