/*
 * Holds typed references to the home screen's root LinearLayout, a calculator container and a
 * list, each found once by id so callers avoid repeated lookups. The inflate methods build the
 * view tree and pass it to bind, which fails at once if either child id is absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

public final class FragmentNewHomeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ShapeFrameLayout calculator;

  @NonNull
  public final RecyclerView learningList;

  public FragmentNewHomeBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeFrameLayout calculator, @NonNull RecyclerView learningList) {
    this.rootView = rootView;
    this.calculator = calculator;
    this.learningList = learningList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so bind receives the layout's own root. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_new_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewHomeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one error path while id still holds the
    // missing view's id. Lookups run calculator first, then learningList, so the message names the
    // first absent one.
    missingId: {
      id = R.id.calculator;
      ShapeFrameLayout calculator = ViewBindings.findChildViewById(rootView, id);
      if (calculator == null) {
        break missingId;
      }

      id = R.id.learningList;
      RecyclerView learningList = ViewBindings.findChildViewById(rootView, id);
      if (learningList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new FragmentNewHomeBinding((LinearLayout) rootView, calculator, learningList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
