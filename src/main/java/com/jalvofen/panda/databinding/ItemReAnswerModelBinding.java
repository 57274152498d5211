/*
 * Wraps the inflated item_re_answer_model layout, whose root is a LinearLayout, and exposes its
 * item container, icon, title row, title, description and tag views as final fields. inflate
 * builds the view tree and passes it to bind. bind resolves all six children by id before the
 * constructor runs, so no binding is ever built with a missing view. Callers read the fields
 * instead of searching the tree again.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ItemReAnswerModelBinding implements ViewBinding {
    @NonNull
    public final ShapeConstraintLayout clItemRoot;

    @NonNull
    public final AppCompatImageView ivModelIcon;

    @NonNull
    public final LinearLayout layoutTitleContainer;

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AppCompatTextView tvModelDescription;

    @NonNull
    public final AppCompatTextView tvModelTitle;

    @NonNull
    public final ShapeTextView tvProTag;

    /**
     * Arguments are stored as given. Callers that skip bind must supply the matching views
     * themselves, because nothing here checks them.
     */
    public ItemReAnswerModelBinding(@NonNull LinearLayout root, @NonNull ShapeConstraintLayout clItemRoot,
            @NonNull AppCompatImageView ivModelIcon, @NonNull LinearLayout layoutTitleContainer,
            @NonNull AppCompatTextView tvModelDescription, @NonNull AppCompatTextView tvModelTitle,
            @NonNull ShapeTextView tvProTag) {
        this.root = root;
        this.clItemRoot = clItemRoot;
        this.ivModelIcon = ivModelIcon;
        this.layoutTitleContainer = layoutTitleContainer;
        this.tvModelDescription = tvModelDescription;
        this.tvModelTitle = tvModelTitle;
        this.tvProTag = tvProTag;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemReAnswerModelBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the root is built without a container's
        // layout params and is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemReAnswerModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets the root take layout params that suit
        // that container. The separate addView keeps attaching under this method's control and
        // needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.item_re_answer_model, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemReAnswerModelBinding bind(@NonNull View rootView) {
        // Leaving the block means a required child is missing; id then holds its resource id.
        int id;
        missingId: {
            // Each id is written to id before its lookup, so at a break id still names the child
            // that came back null. With six checks in this order, a layout missing both
            // tvModelTitle and tvProTag reports tvModelTitle.
            id = R.id.clItemRoot;
            ShapeConstraintLayout clItemRoot = ViewBindings.findChildViewById(rootView, id);
            if (clItemRoot == null) {
                break missingId;
            }

            id = R.id.ivModelIcon;
            AppCompatImageView ivModelIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivModelIcon == null) {
                break missingId;
            }

            id = R.id.layoutTitleContainer;
            LinearLayout layoutTitleContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutTitleContainer == null) {
                break missingId;
            }

            id = R.id.tvModelDescription;
            AppCompatTextView tvModelDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvModelDescription == null) {
                break missingId;
            }

            id = R.id.tvModelTitle;
            AppCompatTextView tvModelTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvModelTitle == null) {
                break missingId;
            }

            id = R.id.tvProTag;
            ShapeTextView tvProTag = ViewBindings.findChildViewById(rootView, id);
            if (tvProTag == null) {
                break missingId;
            }

            // ClassCastException results here if the root element of the layout is not a
            // LinearLayout.
            return new ItemReAnswerModelBinding((LinearLayout) rootView, clItemRoot, ivModelIcon, layoutTitleContainer,
                    tvModelDescription, tvModelTitle, tvProTag);
        }
        // The message reads "Missing required view with ID: " followed by a name such as
        // package:id/tvProTag.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
