/*
 * Binds the recent-item swipe row, which pairs a card, exposed as a nested
 * ItemNewHomeRecentBinding, with a ShapeFrameLayout delete action. The layout is inflated straight
 * into a caller-supplied parent, and that parent then becomes the binding's root.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

public final class ViewRecentSwipeBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ItemNewHomeRecentBinding card;

  @NonNull
  public final ShapeFrameLayout deleteAction;

  public ViewRecentSwipeBinding(@NonNull View rootView, @NonNull ItemNewHomeRecentBinding card,
      @NonNull ShapeFrameLayout deleteAction) {
    this.rootView = rootView;
    this.card = card;
    this.deleteAction = deleteAction;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Only a parent-taking inflate exists, because the layout's views are placed inside parent
   * rather than under a root of their own.
   */
  @NonNull
  public static ViewRecentSwipeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this call attaches the inflated views to parent, so bind(parent)
    // finds card and deleteAction as its descendants.
    inflater.inflate(R.layout.view_recent_swipe, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewRecentSwipeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.card;
      View card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      ItemNewHomeRecentBinding binding_card = ItemNewHomeRecentBinding.bind(card);

      id = R.id.deleteAction;
      ShapeFrameLayout deleteAction = ViewBindings.findChildViewById(rootView, id);
      if (deleteAction == null) {
        break missingId;
      }

      // rootView is kept as a plain View with no cast, since the root is whatever parent was
      // given.
      return new ViewRecentSwipeBinding(rootView, binding_card, deleteAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
