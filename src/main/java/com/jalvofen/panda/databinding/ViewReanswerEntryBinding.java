/*
 * Binds view_reanswer_entry, whose ConstraintLayout root is exposed twice, as rootView and as
 * layoutReAnswer, alongside an image view and a text view found by id. inflate delegates to bind,
 * which checks each lookup in turn and throws with the resource name of the first absent view.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewReanswerEntryBinding implements ViewBinding {

    @NonNull public final ConstraintLayout rootView;

    @NonNull public final AppCompatImageView ivReAnswer;

    @NonNull public final ConstraintLayout layoutReAnswer;

    @NonNull public final AppCompatTextView tvReAnswerEntry;

    public ViewReanswerEntryBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView ivReAnswer, @NonNull ConstraintLayout layoutReAnswer,
            @NonNull AppCompatTextView tvReAnswerEntry) {
        this.rootView = rootView;
        this.ivReAnswer = ivReAnswer;
        this.layoutReAnswer = layoutReAnswer;
        this.tvReAnswerEntry = tvReAnswerEntry;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewReanswerEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewReanswerEntryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only for layout params; attaching is done by addView below, so bind
        // gets the layout's own root and not the parent.
        View root = inflater.inflate(R.layout.view_reanswer_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewReanswerEntryBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first child view that is missing.
        int id;
        missingId: {
            // ivReAnswer is checked first, so if it is missing the exception names ivReAnswer even
            // when tvReAnswerEntry is missing too.
            id = R.id.ivReAnswer;
            AppCompatImageView ivReAnswer = ViewBindings.findChildViewById(rootView, id);
            if (ivReAnswer == null) {
                break missingId;
            }

            // The root is cast rather than looked up, because findChildViewById searches only
            // below rootView. A root that is not a ConstraintLayout throws ClassCastException
            // here, after ivReAnswer was found.
            ConstraintLayout layoutReAnswer = (ConstraintLayout) rootView;

            id = R.id.tvReAnswerEntry;
            AppCompatTextView tvReAnswerEntry = ViewBindings.findChildViewById(rootView, id);
            if (tvReAnswerEntry == null) {
                break missingId;
            }

            return new ViewReanswerEntryBinding((ConstraintLayout) rootView, ivReAnswer,
                    layoutReAnswer, tvReAnswerEntry);
        }
        // Turns the id of the failed lookup into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
