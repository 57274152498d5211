/*
 * Binds the item_solve_model_selector_row layout: a ConstraintLayout row with a model icon, a
 * title line holding title text and a tag, a description and a check mark. bind resolves six
 * children by id, takes the root itself as modelRowRoot, and only then calls the constructor, so
 * every field is filled once an instance exists. root and modelRowRoot always refer to the same
 * object.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ItemSolveModelSelectorRowBinding implements ViewBinding {
    /**
     * The same object as root, set in bind from the cast root rather than found by searching.
     */
    @NonNull
    public final ConstraintLayout modelRowRoot;

    @NonNull
    public final AppCompatImageView ivModelCheck;

    @NonNull
    public final AppCompatImageView ivModelIcon;

    @NonNull
    public final LinearLayout layoutModelText;

    @NonNull
    public final LinearLayout layoutModelTitle;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView tvModelDescription;

    @NonNull
    public final ShapeTextView tvModelTag;

    @NonNull
    public final AppCompatTextView tvModelTitle;

    /**
     * Parameters come in alphabetical order of the field names with root first, not in field
     * declaration order. Direct callers must therefore pass modelRowRoot sixth and the
     * description, tag and title views last.
     */
    public ItemSolveModelSelectorRowBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageView ivModelCheck,
            @NonNull AppCompatImageView ivModelIcon, @NonNull LinearLayout layoutModelText,
            @NonNull LinearLayout layoutModelTitle, @NonNull ConstraintLayout modelRowRoot,
            @NonNull AppCompatTextView tvModelDescription, @NonNull ShapeTextView tvModelTag,
            @NonNull AppCompatTextView tvModelTitle) {
        this.root = root;
        this.ivModelCheck = ivModelCheck;
        this.ivModelIcon = ivModelIcon;
        this.layoutModelText = layoutModelText;
        this.layoutModelTitle = layoutModelTitle;
        this.modelRowRoot = modelRowRoot;
        this.tvModelDescription = tvModelDescription;
        this.tvModelTag = tvModelTag;
        this.tvModelTitle = tvModelTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemSolveModelSelectorRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a detached root that gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSolveModelSelectorRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params, and attaching is a separate addView. That addView
        // throws a NullPointerException when attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.item_solve_model_selector_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSolveModelSelectorRowBinding bind(@NonNull View rootView) {
        // Leaving the block means a required child is missing; id then holds its resource id.
        int id;
        missingId: {
            // Lookups run ivModelCheck, ivModelIcon, layoutModelText, layoutModelTitle, then
            // tvModelDescription, tvModelTag, tvModelTitle, and the first missing one is reported.
            // A row lacking only the tag and the title therefore names tvModelTag.
            id = R.id.ivModelCheck;
            AppCompatImageView ivModelCheck = ViewBindings.findChildViewById(rootView, id);
            if (ivModelCheck == null) {
                break missingId;
            }

            id = R.id.ivModelIcon;
            AppCompatImageView ivModelIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivModelIcon == null) {
                break missingId;
            }

            id = R.id.layoutModelText;
            LinearLayout layoutModelText = ViewBindings.findChildViewById(rootView, id);
            if (layoutModelText == null) {
                break missingId;
            }

            id = R.id.layoutModelTitle;
            LinearLayout layoutModelTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutModelTitle == null) {
                break missingId;
            }

            // findChildViewById skips the view it is given, so the root is cast here instead. If
            // the root is not a ConstraintLayout this throws ClassCastException before the last
            // three lookups.
            ConstraintLayout modelRowRoot = (ConstraintLayout) rootView;

            id = R.id.tvModelDescription;
            AppCompatTextView tvModelDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvModelDescription == null) {
                break missingId;
            }

            id = R.id.tvModelTag;
            ShapeTextView tvModelTag = ViewBindings.findChildViewById(rootView, id);
            if (tvModelTag == null) {
                break missingId;
            }

            id = R.id.tvModelTitle;
            AppCompatTextView tvModelTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvModelTitle == null) {
                break missingId;
            }

            return new ItemSolveModelSelectorRowBinding((ConstraintLayout) rootView, ivModelCheck, ivModelIcon,
                    layoutModelText, layoutModelTitle, modelRowRoot, tvModelDescription, tvModelTag, tvModelTitle);
        }
        // Converts the id into a name such as package:id/tvModelTag for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
