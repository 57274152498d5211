/*
 * Holds typed references to the views of activity_on_boarding: a pager with a tab indicator, a
 * role list with title and subtitle text, a start button, a skip label, a progress container and
 * two Group views. inflate builds a detached tree, optionally adds it to a parent, and passes it
 * to bind. bind resolves each required child by id and throws a NullPointerException that names
 * the first absent one. The root ConstraintLayout is exposed both as root and as main.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

/**
 * Binding wrapper for {@code activity_on_boarding.xml}.
 */
public final class ActivityOnBoardingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ShapeTextView btnStart;

  /**
   * Setting visibility on a ConstraintLayout Group applies it to every view the layout lists as a
   * member, so groupRoleViews and groupViewPager can each switch a whole set of views at once.
   */
  @NonNull
  public final Group groupRoleViews;

  @NonNull
  public final Group groupViewPager;

  @NonNull
  public final ShapeLinearLayout linearProgressIndicator;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RecyclerView rvRoles;

  @NonNull
  public final TabLayout tabIndicator;

  @NonNull
  public final TextView tvRoleSubtitle;

  @NonNull
  public final TextView tvRoleTitle;

  @NonNull
  public final TextView tvSkip;

  public ActivityOnBoardingBinding(@NonNull ConstraintLayout root, @NonNull ShapeTextView btnStart,
      @NonNull Group groupRoleViews, @NonNull Group groupViewPager,
      @NonNull ShapeLinearLayout linearProgressIndicator, @NonNull ConstraintLayout main,
      @NonNull ViewPager2 pager, @NonNull RecyclerView rvRoles, @NonNull TabLayout tabIndicator,
      @NonNull TextView tvRoleSubtitle, @NonNull TextView tvRoleTitle, @NonNull TextView tvSkip) {
    this.root = root;
    this.btnStart = btnStart;
    this.groupRoleViews = groupRoleViews;
    this.groupViewPager = groupViewPager;
    this.linearProgressIndicator = linearProgressIndicator;
    this.main = main;
    this.pager = pager;
    this.rvRoles = rvRoles;
    this.tabIndicator = tabIndicator;
    this.tvRoleSubtitle = tvRoleSubtitle;
    this.tvRoleTitle = tvRoleTitle;
    this.tvSkip = tvSkip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object as main.
    return root;
  }

  @NonNull
  public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root view gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps root as the layout's own root
    // rather than parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_on_boarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ActivityOnBoardingBinding.bind(root);
  }

  @NonNull
  public static ActivityOnBoardingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and id always holds the one just tried, so a break reports
    // only the first missing view even when several are absent; with both pager and tvSkip gone,
    // the message names pager.
    missingId: {
      id = R.id.btnStart;
      ShapeTextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.groupRoleViews;
      Group groupRoleViews = ViewBindings.findChildViewById(rootView, id);
      if (groupRoleViews == null) {
        break missingId;
      }

      id = R.id.groupViewPager;
      Group groupViewPager = ViewBindings.findChildViewById(rootView, id);
      if (groupViewPager == null) {
        break missingId;
      }

      id = R.id.linearProgressIndicator;
      ShapeLinearLayout linearProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (linearProgressIndicator == null) {
        break missingId;
      }

      // main is the root view itself, so unlike its neighbours it has no null check and cannot
      // trigger the exception.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.rvRoles;
      RecyclerView rvRoles = ViewBindings.findChildViewById(rootView, id);
      if (rvRoles == null) {
        break missingId;
      }

      id = R.id.tabIndicator;
      TabLayout tabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIndicator == null) {
        break missingId;
      }

      id = R.id.tvRoleSubtitle;
      TextView tvRoleSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleSubtitle == null) {
        break missingId;
      }

      id = R.id.tvRoleTitle;
      TextView tvRoleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRoleTitle == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      // The root is cast again for the root field, so root and main refer to the same object.
      return new ActivityOnBoardingBinding((ConstraintLayout) rootView, btnStart, groupRoleViews,
          groupViewPager, linearProgressIndicator, main, pager, rvRoles, tabIndicator,
          tvRoleSubtitle, tvRoleTitle, tvSkip);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message, and
    // the exception signals a layout that does not match this class.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
