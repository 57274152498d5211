/*
 * Binds the item_reanswer_image layout: a ConstraintLayout root holding a thumbnail frame, its
 * rounded image, and a remove control made of a plain view and an icon. bind resolves the four
 * children in a fixed order. It either returns a fully populated binding or throws, naming the
 * first id it could not find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.RoundCornerImageView;

public final class ItemReanswerImageBinding implements ViewBinding {
    /**
     * Declared as a plain View, so the layout may use any view class for this id without breaking
     * the lookup or the field.
     */
    @NonNull
    public final View btnRemove;

    @NonNull
    public final AppCompatImageView btnRemoveView;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RoundCornerImageView ivThumb;

    @NonNull
    public final ShapeFrameLayout layoutThumb;

    public ItemReanswerImageBinding(@NonNull ConstraintLayout root, @NonNull View btnRemove,
            @NonNull AppCompatImageView btnRemoveView, @NonNull RoundCornerImageView ivThumb,
            @NonNull ShapeFrameLayout layoutThumb) {
        this.root = root;
        this.btnRemove = btnRemove;
        this.btnRemoveView = btnRemoveView;
        this.ivThumb = ivThumb;
        this.layoutThumb = layoutThumb;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemReanswerImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemReanswerImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, and the root is attached by addView
        // only after inflation. A null parent with true throws at that addView.
        View root = inflater.inflate(R.layout.item_reanswer_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemReanswerImageBinding bind(@NonNull View rootView) {
        // Leaving the block means a required child is missing; id then holds its resource id.
        int id;
        missingId: {
            // The checks run btnRemove, btnRemoveView, ivThumb, layoutThumb, and the first null
            // one decides which id is reported.
            id = R.id.btnRemove;
            View btnRemove = ViewBindings.findChildViewById(rootView, id);
            if (btnRemove == null) {
                break missingId;
            }

            id = R.id.btnRemoveView;
            AppCompatImageView btnRemoveView = ViewBindings.findChildViewById(rootView, id);
            if (btnRemoveView == null) {
                break missingId;
            }

            id = R.id.ivThumb;
            RoundCornerImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
            if (ivThumb == null) {
                break missingId;
            }

            id = R.id.layoutThumb;
            ShapeFrameLayout layoutThumb = ViewBindings.findChildViewById(rootView, id);
            if (layoutThumb == null) {
                break missingId;
            }

            // Throws ClassCastException rather than the missing-view error if the root is some
            // other view type.
            return new ItemReanswerImageBinding((ConstraintLayout) rootView, btnRemove, btnRemoveView, ivThumb,
                    layoutThumb);
        }
        // The id is turned into its name only on this failure path, so a successful bind does no
        // resource-name lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
