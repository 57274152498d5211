/*
 * Binds the item_history_selection_question layout: a LinearLayout root holding followupText, an
 * image container, previewImage, questionText and an AppCompatCheckBox named selected. inflate
 * inflates the layout detached, attaches it to the parent only if asked, and hands the root to
 * bind. bind requires all five children. A missing one ends bind with a NullPointerException
 * naming the first absent ID in lookup order.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.RoundCornerImageView;

public final class ItemHistorySelectionQuestionBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AppCompatTextView followupText;

    @NonNull
    public final ShapeFrameLayout imageContainer;

    /**
     * previewImage and imageContainer are separate fields, each found by its own ID, so code can
     * reach the image without going through the container.
     */
    @NonNull
    public final RoundCornerImageView previewImage;

    @NonNull
    public final ShapeTextView questionText;

    /**
     * The checkbox is exposed only as a field; this class installs no listener and neither reads
     * nor sets its checked state.
     */
    @NonNull
    public final AppCompatCheckBox selected;

    public ItemHistorySelectionQuestionBinding(
            @NonNull LinearLayout root,
            @NonNull AppCompatTextView followupText,
            @NonNull ShapeFrameLayout imageContainer,
            @NonNull RoundCornerImageView previewImage,
            @NonNull ShapeTextView questionText,
            @NonNull AppCompatCheckBox selected
    ) {
        this.root = root;
        this.followupText = followupText;
        this.imageContainer = imageContainer;
        this.previewImage = previewImage;
        this.questionText = questionText;
        this.selected = selected;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemHistorySelectionQuestionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHistorySelectionQuestionBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot false keeps the returned view as the item root; when attachToParent is
        // true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.item_history_selection_question, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHistorySelectionQuestionBinding bind(@NonNull View root) {
        int id;
        // Lookups run in the order followupText, imageContainer, previewImage, questionText,
        // selected. Example: if previewImage and selected are both missing, the throw reports
        // previewImage, because the block breaks on the first failure.
        missingId: {
            id = R.id.followupText;
            AppCompatTextView followupText = ViewBindings.findChildViewById(root, id);
            if (followupText == null) {
                break missingId;
            }

            id = R.id.imageContainer;
            ShapeFrameLayout imageContainer = ViewBindings.findChildViewById(root, id);
            if (imageContainer == null) {
                break missingId;
            }

            id = R.id.previewImage;
            RoundCornerImageView previewImage = ViewBindings.findChildViewById(root, id);
            if (previewImage == null) {
                break missingId;
            }

            id = R.id.questionText;
            ShapeTextView questionText = ViewBindings.findChildViewById(root, id);
            if (questionText == null) {
                break missingId;
            }

            id = R.id.selected;
            AppCompatCheckBox selected = ViewBindings.findChildViewById(root, id);
            if (selected == null) {
                break missingId;
            }

            return new ItemHistorySelectionQuestionBinding((LinearLayout) root,
                    followupText,
                    imageContainer,
                    previewImage,
                    questionText,
                    selected);
        }
        // The resource name is resolved only on failure, using the id left by the step that broke
        // out of the block.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
