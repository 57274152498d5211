/*
 * Binds the item_solvey_detail layout: a ConstraintLayout root with one text view. bind performs
 * the single lookup and throws if it fails, so contentText is never null on a built binding.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemSolveyDetailBinding implements ViewBinding {
    /**
     * Found through R.id.content_text, not through an id matching the field name.
     */
    @NonNull
    public final TextView contentText;

    @NonNull
    public final ConstraintLayout root;

    public ItemSolveyDetailBinding(@NonNull ConstraintLayout root, @NonNull TextView contentText) {
        this.root = root;
        this.contentText = contentText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemSolveyDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSolveyDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent lends layout params only. With attachToParent true, a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.item_solvey_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSolveyDetailBinding bind(@NonNull View rootView) {
        int id = R.id.content_text;
        TextView contentText = ViewBindings.findChildViewById(rootView, id);
        if (contentText == null) {
            // Gives a name such as package:id/content_text for the exception message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Throws ClassCastException if the root is not a ConstraintLayout.
        return new ItemSolveyDetailBinding((ConstraintLayout) rootView, contentText);
    }
}
