/*
 * Binds the upgrade-VIP layout. inflate builds the tree from R.layout.view_upgrade_vip and hands
 * its root to bind. bind finds the upgrade button, the shape layout and the text view by id and
 * keeps them with the root, which must be a ConstraintLayout.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public final class ViewUpgradeVipBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnUpgrade;

  @NonNull
  public final ShapeConstraintLayout layoutUpgrade;

  @NonNull
  public final TextView tvUpgradeText;

  public ViewUpgradeVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnUpgrade,
      @NonNull ShapeConstraintLayout layoutUpgrade, @NonNull TextView tvUpgradeText) {
    this.rootView = rootView;
    this.btnUpgrade = btnUpgrade;
    this.layoutUpgrade = layoutUpgrade;
    this.tvUpgradeText = tvUpgradeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUpgradeVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUpgradeVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced false so the layout's own root comes back. parent only supplies
    // layout params here and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_upgrade_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewUpgradeVipBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // If several views are missing, only the first in the order btnUpgrade, layoutUpgrade,
    // tvUpgradeText is reported, since the block is left at the first null.
    missingId: {
      id = R.id.btnUpgrade;
      AppCompatTextView btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.layoutUpgrade;
      ShapeConstraintLayout layoutUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgrade == null) {
        break missingId;
      }

      id = R.id.tvUpgradeText;
      TextView tvUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeText == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ViewUpgradeVipBinding((ConstraintLayout) rootView, btnUpgrade, layoutUpgrade,
          tvUpgradeText);
    }
    // Turns the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
