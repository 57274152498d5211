/*
 * Gives callers typed access to the close button, the more button and the list of the
 * dialog_fennevan_class_list layout, so they need no repeated view lookups. Both inflate overloads
 * build the view tree and hand its root to bind. bind resolves each required child and returns a
 * filled binding, or throws naming the first id it could not find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

/**
 * Binding for dialog_fennevan_class_list. The layout ids use underscores (btn_close, btn_more),
 * while the fields are camelCase.
 */
public final class DialogFennevanClassListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnMore;

  @NonNull
  public final RecyclerView recyclerview;

  public DialogFennevanClassListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnClose, @NonNull TextView btnMore, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnMore = btnMore;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFennevanClassListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFennevanClassListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a non-null parent only supplies layout params
    // here. Attaching happens separately below, and passing true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_fennevan_class_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFennevanClassListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break the id still names the view
    // that was not found. For example, a present btn_close and an absent btn_more give a message
    // that ends with the full resource name of btn_more.
    missingId: {
      id = R.id.btn_close;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_more;
      TextView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the bound root is a LinearLayout, and it runs
      // only after all three children were found.
      return new DialogFennevanClassListBinding((LinearLayout) rootView, btnClose, btnMore,
          recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
