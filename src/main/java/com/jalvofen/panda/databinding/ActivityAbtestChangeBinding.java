/*
 * View binding for the A/B-test change screen. inflate loads the layout, and bind looks up the one
 * required child, buttonContainer, throwing a NullPointerException that names the id if that child
 * is absent. The root ConstraintLayout is stored as both rootView and main.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ActivityAbtestChangeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ConstraintLayout main;

  public ActivityAbtestChangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.main = main;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAbtestChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAbtestChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's own top view, then adds it to parent
    // afterwards. If attachToParent is true and parent is null, the addView call throws.
    View root = inflater.inflate(R.layout.activity_abtest_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAbtestChangeBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that finds nothing breaks out of this block, leaving id set to the missing view for
    // the error message below.
    missingId: {
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityAbtestChangeBinding((ConstraintLayout) rootView, buttonContainer, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
