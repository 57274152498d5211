/*
 * Binds the view_new_home_tutor layout, a ShapeFrameLayout root with an artwork FrameLayout and a
 * copy LinearLayout. It is used both on its own through inflate and nested, where
 * ViewNewHomeContentBinding.bind passes it the tutor view found in the home content layout. Either
 * way bind checks both children and returns a holder of final references or throws.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

public final class ViewNewHomeTutorBinding implements ViewBinding {

    @NonNull
    public final ShapeFrameLayout root;

    @NonNull
    public final FrameLayout artwork;

    @NonNull
    public final LinearLayout copy;

    public ViewNewHomeTutorBinding(@NonNull ShapeFrameLayout root,
                                   @NonNull FrameLayout artwork,
                                   @NonNull LinearLayout copy) {
        this.root = root;
        this.artwork = artwork;
        this.copy = copy;
    }

    @NonNull
    @Override
    public ShapeFrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewNewHomeTutorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewNewHomeTutorBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // The root is inflated detached and is attached by hand only for a true attachToParent,
        // which then needs a non-null parent.
        View root = inflater.inflate(R.layout.view_new_home_tutor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ViewNewHomeTutorBinding.bind(root);
    }

    @NonNull
    public static ViewNewHomeTutorBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // artwork is checked before copy, so when both are absent the error names artwork.
        id = R.id.artwork;
        FrameLayout artwork = ViewBindings.findChildViewById(rootView, id);
        if (artwork == null) {
        break missingId;
        }
        id = R.id.copy;
        LinearLayout copy = ViewBindings.findChildViewById(rootView, id);
        if (copy == null) {
        break missingId;
        }
        // rootView must be a ShapeFrameLayout; the nested call from the home content binding
        // depends on the tutor section's root having this type.
        return new ViewNewHomeTutorBinding((ShapeFrameLayout) rootView, artwork, copy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
