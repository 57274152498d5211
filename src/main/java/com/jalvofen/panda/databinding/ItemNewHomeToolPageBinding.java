/*
 * Groups six tool tiles on one page, each exposed as its own ItemNewHomeToolBinding rather than as
 * a raw view. bind finds each tile's root by id, tool0 through tool5 in order, and binds it at
 * once. A tile lacking its icon or title therefore fails inside the nested bind before later tiles
 * are looked at. A missing tile root ends the labeled block and is reported by id, and the page
 * binding is built around the LinearLayout root only when all six tiles bind.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemNewHomeToolPageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * tool0 to tool5 are nested bindings: reach a tile's views through them, for example
   * tool3.title, and reach its root through getRoot.
   */
  @NonNull
  public final ItemNewHomeToolBinding tool0;

  @NonNull
  public final ItemNewHomeToolBinding tool1;

  @NonNull
  public final ItemNewHomeToolBinding tool2;

  @NonNull
  public final ItemNewHomeToolBinding tool3;

  @NonNull
  public final ItemNewHomeToolBinding tool4;

  @NonNull
  public final ItemNewHomeToolBinding tool5;

  public ItemNewHomeToolPageBinding(@NonNull LinearLayout rootView, @NonNull ItemNewHomeToolBinding tool0,
      @NonNull ItemNewHomeToolBinding tool1, @NonNull ItemNewHomeToolBinding tool2,
      @NonNull ItemNewHomeToolBinding tool3, @NonNull ItemNewHomeToolBinding tool4,
      @NonNull ItemNewHomeToolBinding tool5) {
    this.rootView = rootView;
    this.tool0 = tool0;
    this.tool1 = tool1;
    this.tool2 = tool2;
    this.tool3 = tool3;
    this.tool4 = tool4;
    this.tool5 = tool5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewHomeToolPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewHomeToolPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attached sizes the root for that parent. A true attachToParent
    // then adds it, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_new_home_tool_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewHomeToolPageBinding bind(@NonNull View rootView) {
    int id;
    // There are two kinds of failure here. A null tile root breaks out and is reported with that
    // tile's id. A tile whose own children are missing throws from ItemNewHomeToolBinding.bind
    // with the child's id, for example the icon id rather than tool2.
    missingId: {
      id = R.id.tool0;
      View tool0 = ViewBindings.findChildViewById(rootView, id);
      if (tool0 == null) {
        break missingId;
      }
      ItemNewHomeToolBinding binding_tool0 = ItemNewHomeToolBinding.bind(tool0);

      id = R.id.tool1;
      View tool1 = ViewBindings.findChildViewById(rootView, id);
      if (tool1 == null) {
        break missingId;
      }
      ItemNewHomeToolBinding binding_tool1 = ItemNewHomeToolBinding.bind(tool1);

      id = R.id.tool2;
      View tool2 = ViewBindings.findChildViewById(rootView, id);
      if (tool2 == null) {
        break missingId;
      }
      ItemNewHomeToolBinding binding_tool2 = ItemNewHomeToolBinding.bind(tool2);

      id = R.id.tool3;
      View tool3 = ViewBindings.findChildViewById(rootView, id);
      if (tool3 == null) {
        break missingId;
      }
      ItemNewHomeToolBinding binding_tool3 = ItemNewHomeToolBinding.bind(tool3);

      id = R.id.tool4;
      View tool4 = ViewBindings.findChildViewById(rootView, id);
      if (tool4 == null) {
        break missingId;
      }
      ItemNewHomeToolBinding binding_tool4 = ItemNewHomeToolBinding.bind(tool4);

      id = R.id.tool5;
      View tool5 = ViewBindings.findChildViewById(rootView, id);
      if (tool5 == null) {
        break missingId;
      }
      ItemNewHomeToolBinding binding_tool5 = ItemNewHomeToolBinding.bind(tool5);

      return new ItemNewHomeToolPageBinding((LinearLayout) rootView, binding_tool0, binding_tool1,
          binding_tool2, binding_tool3, binding_tool4, binding_tool5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
