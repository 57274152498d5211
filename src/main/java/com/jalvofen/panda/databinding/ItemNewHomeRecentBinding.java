/*
 * Holds direct references to the eight views of one recent-item row, so callers can set text,
 * images and progress without repeated lookups. Both inflate overloads load
 * R.layout.item_new_home_recent and pass the root to bind. bind looks up each child by id in a
 * fixed order and builds the instance only when all seven are present. The first lookup that
 * returns null stops the sequence and becomes an exception naming that id, so a binding never
 * exists with a null field.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.shape.view.ShapeView;
import com.jalvofen.panda.R;

public final class ItemNewHomeRecentBinding implements ViewBinding {
  @NonNull
  public final ShapeFrameLayout rootView;

  @NonNull
  public final ShapeTextView failedTag;

  @NonNull
  public final ShapeFrameLayout iconBackground;

  @NonNull
  public final ShapeFrameLayout progress;

  @NonNull
  public final ShapeView progressFill;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final AppCompatImageView thumbnail;

  @NonNull
  public final AppCompatTextView title;

  public ItemNewHomeRecentBinding(@NonNull ShapeFrameLayout rootView,
      @NonNull ShapeTextView failedTag, @NonNull ShapeFrameLayout iconBackground,
      @NonNull ShapeFrameLayout progress, @NonNull ShapeView progressFill,
      @NonNull AppCompatTextView subtitle, @NonNull AppCompatImageView thumbnail,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.failedTag = failedTag;
    this.iconBackground = iconBackground;
    this.progress = progress;
    this.progressFill = progressFill;
    this.subtitle = subtitle;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public ShapeFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewHomeRecentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewHomeRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params suited to that
    // parent. Attaching is then done explicitly below, and a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_new_home_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewHomeRecentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single failure exit. Each step stores its id in id before
    // checking, so a break leaves id naming exactly the view that was not found. For example, if
    // failedTag resolves but iconBackground does not, the message names iconBackground and the
    // later ids are never checked.
    missingId: {
      id = R.id.failedTag;
      ShapeTextView failedTag = ViewBindings.findChildViewById(rootView, id);
      if (failedTag == null) {
        break missingId;
      }

      id = R.id.iconBackground;
      ShapeFrameLayout iconBackground = ViewBindings.findChildViewById(rootView, id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.progress;
      ShapeFrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressFill;
      ShapeView progressFill = ViewBindings.findChildViewById(rootView, id);
      if (progressFill == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      AppCompatImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This line is reached only after all seven lookups succeed. The cast requires the inflated
      // root to be a ShapeFrameLayout and throws ClassCastException otherwise.
      return new ItemNewHomeRecentBinding((ShapeFrameLayout) rootView, failedTag, iconBackground,
          progress, progressFill, subtitle, thumbnail, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
