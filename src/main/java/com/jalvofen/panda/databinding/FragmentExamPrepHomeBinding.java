/*
 * Binds the fragment_exam_prep_home layout. That layout has a catalog section with title,
 * subtitle, status text and a skeleton placeholder, a list section with header, rows, status text
 * and skeleton, create buttons, a "see all" link, and a swipe-refresh and scroll container.
 * `inflate` creates the tree detached, optionally adds it to a parent, and calls `bind`. `bind`
 * resolves all fourteen children by id, one after another, and throws at the first missing one.
 * `getRoot` returns the `LinearLayout` that `bind` cast from the root.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class FragmentExamPrepHomeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Like every field here it is set once in the constructor and never reassigned, so a binding
   * always points at the views of the tree it was bound to.
   */
  @NonNull
  public final LinearLayout catalog;

  @NonNull
  public final LinearLayout catalogSkeleton;

  @NonNull
  public final TextView catalogStatus;

  @NonNull
  public final TextView catalogSubtitle;

  @NonNull
  public final TextView catalogTitle;

  /**
   * Uses the `ShapeTextView` type from the shape library, so callers get that class's API without
   * casting.
   */
  @NonNull
  public final ShapeTextView create;

  @NonNull
  public final ShapeLinearLayout createFirst;

  @NonNull
  public final LinearLayout listSkeleton;

  @NonNull
  public final TextView listStatus;

  @NonNull
  public final LinearLayout myPrepHeader;

  @NonNull
  public final LinearLayout myPrepRows;

  /**
   * Bound alongside the views it contains, so code can reach both the refresh container and the
   * `scroll` view and rows inside it from the same binding.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView seeAll;

  public FragmentExamPrepHomeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout catalog, @NonNull LinearLayout catalogSkeleton,
      @NonNull TextView catalogStatus, @NonNull TextView catalogSubtitle,
      @NonNull TextView catalogTitle, @NonNull ShapeTextView create,
      @NonNull ShapeLinearLayout createFirst, @NonNull LinearLayout listSkeleton,
      @NonNull TextView listStatus, @NonNull LinearLayout myPrepHeader,
      @NonNull LinearLayout myPrepRows, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull NestedScrollView scroll, @NonNull TextView seeAll) {
    this.rootView = rootView;
    this.catalog = catalog;
    this.catalogSkeleton = catalogSkeleton;
    this.catalogStatus = catalogStatus;
    this.catalogSubtitle = catalogSubtitle;
    this.catalogTitle = catalogTitle;
    this.create = create;
    this.createFirst = createFirst;
    this.listSkeleton = listSkeleton;
    this.listStatus = listStatus;
    this.myPrepHeader = myPrepHeader;
    this.myPrepRows = myPrepRows;
    this.refreshLayout = refreshLayout;
    this.scroll = scroll;
    this.seeAll = seeAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExamPrepHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so layout parameters of the root are not resolved against
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExamPrepHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached on purpose so `bind` receives the layout's root and not `parent`; with
    // `attachToParent` true a null `parent` makes `addView` throw.
    View root = inflater.inflate(R.layout.fragment_exam_prep_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExamPrepHomeBinding bind(@NonNull View rootView) {
    int id;
    // Every view found below is searched for beneath `rootView`, at any depth, so nesting a view
    // deeper in the layout does not change how it is found.
    missingId: {
      id = R.id.catalog;
      // Declares the local with the type the layout is expected to give this id; if the view found
      // has another type, the assignment fails with ClassCastException.
      LinearLayout catalog = ViewBindings.findChildViewById(rootView, id);
      if (catalog == null) {
        break missingId;
      }

      id = R.id.catalogSkeleton;
      LinearLayout catalogSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (catalogSkeleton == null) {
        break missingId;
      }

      id = R.id.catalogStatus;
      TextView catalogStatus = ViewBindings.findChildViewById(rootView, id);
      if (catalogStatus == null) {
        break missingId;
      }

      id = R.id.catalogSubtitle;
      TextView catalogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (catalogSubtitle == null) {
        break missingId;
      }

      id = R.id.catalogTitle;
      TextView catalogTitle = ViewBindings.findChildViewById(rootView, id);
      if (catalogTitle == null) {
        break missingId;
      }

      // The create id is looked up with the shape library type; the same rule applies to
      // `createFirst` as `ShapeLinearLayout`.
      id = R.id.create;
      ShapeTextView create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.createFirst;
      ShapeLinearLayout createFirst = ViewBindings.findChildViewById(rootView, id);
      if (createFirst == null) {
        break missingId;
      }

      id = R.id.listSkeleton;
      LinearLayout listSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (listSkeleton == null) {
        break missingId;
      }

      id = R.id.listStatus;
      TextView listStatus = ViewBindings.findChildViewById(rootView, id);
      if (listStatus == null) {
        break missingId;
      }

      id = R.id.myPrepHeader;
      LinearLayout myPrepHeader = ViewBindings.findChildViewById(rootView, id);
      if (myPrepHeader == null) {
        break missingId;
      }

      id = R.id.myPrepRows;
      LinearLayout myPrepRows = ViewBindings.findChildViewById(rootView, id);
      if (myPrepRows == null) {
        break missingId;
      }

      // Lookup order matches the constructor's parameter order, so when several ids are missing
      // the error names the earliest in this sequence.
      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.seeAll;
      TextView seeAll = ViewBindings.findChildViewById(rootView, id);
      if (seeAll == null) {
        break missingId;
      }

      // Arguments are positional and many share a type, with six `LinearLayout`s and five
      // `TextView`s; swapping two would still compile but would bind the wrong views to the
      // fields.
      return new FragmentExamPrepHomeBinding((LinearLayout) rootView, catalog, catalogSkeleton,
          catalogStatus, catalogSubtitle, catalogTitle, create, createFirst, listSkeleton, listStatus,
          myPrepHeader, myPrepRows, refreshLayout, scroll, seeAll);
    }
    // getResourceName yields "package:type/entry", so a missing seeAll reads "Missing required
    // view with ID: com.jalvofen.panda:id/seeAll".
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a layout mismatch as NullPointerException, so callers that catch exceptions from
    // `bind` see that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
