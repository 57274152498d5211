/*
 * Binds the item_grade layout, whose root is a ShapeConstraintLayout holding an icon and a name
 * text. inflate creates the view tree and passes it to bind, which resolves each child by id in a
 * fixed order and throws, naming the first id it cannot find. The root is exposed twice, as
 * rootView and as layoutGradeItem, and both fields hold the same object.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public final class ItemGradeBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivGradeIcon;

  @NonNull
  public final ShapeConstraintLayout layoutGradeItem;

  @NonNull
  public final TextView tvGradeName;

  public ItemGradeBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull AppCompatImageView ivGradeIcon, @NonNull ShapeConstraintLayout layoutGradeItem,
      @NonNull TextView tvGradeName) {
    this.rootView = rootView;
    this.ivGradeIcon = ivGradeIcon;
    this.layoutGradeItem = layoutGradeItem;
    this.tvGradeName = tvGradeName;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent supplies layout params for the root, while attaching is left
    // to the check below. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_grade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGradeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // id is set before each lookup, so after a break it holds the id that was missing. For
    // example, if ivGradeIcon is found but tvGradeName is not, the message names tvGradeName.
    missingId: {
      id = R.id.ivGradeIcon;
      AppCompatImageView ivGradeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGradeIcon == null) {
        break missingId;
      }

      // No lookup is needed here, because layoutGradeItem is the root view itself, cast to its
      // layout type.
      ShapeConstraintLayout layoutGradeItem = (ShapeConstraintLayout) rootView;

      id = R.id.tvGradeName;
      TextView tvGradeName = ViewBindings.findChildViewById(rootView, id);
      if (tvGradeName == null) {
        break missingId;
      }

      return new ItemGradeBinding((ShapeConstraintLayout) rootView, ivGradeIcon,
          layoutGradeItem, tvGradeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
