/*
 * Connects the fragment_onboard_page layout to typed fields. inflate builds the view tree from the
 * layout, and bind then looks up the image and the two text views by id. bind wraps those views,
 * with the root, in one immutable binding. Lookups run in a fixed order, and the first absent view
 * stops the process with an exception naming its id, so a returned binding holds every view
 * non-null.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class FragmentOnboardPageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgPage;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  public FragmentOnboardPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgPage, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgPage = imgPage;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards, so the root passed to bind is
    // the layout's own root and not the parent. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_onboard_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardPageBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so after a break it names the missing view. For
    // example, if tvDescription is absent, id is R.id.tvDescription when control reaches the
    // throw.
    int id;
    missingId: {
      id = R.id.imgPage;
      AppCompatImageView imgPage = ViewBindings.findChildViewById(rootView, id);
      if (imgPage == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the given root to be a ConstraintLayout; any other view type throws
      // ClassCastException.
      return new FragmentOnboardPageBinding((ConstraintLayout) rootView, imgPage, tvDescription,
          tvTitle);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
