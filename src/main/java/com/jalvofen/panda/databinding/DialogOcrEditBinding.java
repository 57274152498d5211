/*
 * Holds typed references to the ShapeLinearLayout root of the dialog_ocr_edit layout and five
 * children: two buttons, an edit text, a LinearLayout and a RecyclerView. inflate produces the
 * view tree, and bind resolves the children by their snake_case resource ids into camelCase fields
 * before calling the constructor. bind fails on the first child it cannot find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogOcrEditBinding implements ViewBinding {

    @NonNull
    public final ShapeLinearLayout rootView;

    @NonNull
    public final ShapeTextView btnEdit;

    @NonNull
    public final TextView btnNext;

    @NonNull
    public final AppCompatEditText etQuestion;

    @NonNull
    public final LinearLayout layoutFuzzy;

    @NonNull
    public final RecyclerView rvSuggestions;

    /**
     * Field order matches the lookup order in bind; no lookup or null check happens here.
     */
    public DialogOcrEditBinding(
            @NonNull ShapeLinearLayout rootView,
            @NonNull ShapeTextView btnEdit,
            @NonNull TextView btnNext,
            @NonNull AppCompatEditText etQuestion,
            @NonNull LinearLayout layoutFuzzy,
            @NonNull RecyclerView rvSuggestions) {
        this.rootView = rootView;
        this.btnEdit = btnEdit;
        this.btnNext = btnNext;
        this.etQuestion = etQuestion;
        this.layoutFuzzy = layoutFuzzy;
        this.rvSuggestions = rvSuggestions;
    }

    @Override
    @NonNull
    public ShapeLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogOcrEditBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent is given, so the root's layout_ attributes have no parent to resolve against.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogOcrEditBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so the layout root is returned and bound; when attachToParent is
        // true, parent must be non-null.
        View root = layoutInflater.inflate(R.layout.dialog_ocr_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogOcrEditBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Resource ids use snake_case (btn_edit) while fields use camelCase; id tracks the
            // current lookup so the throw below can name it.
            id = R.id.btn_edit;
            ShapeTextView btnEdit = ViewBindings.findChildViewById(rootView, id);
            if (btnEdit == null) {
                break missingId;
            }

            id = R.id.btn_next;
            TextView btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.et_question;
            AppCompatEditText etQuestion = ViewBindings.findChildViewById(rootView, id);
            if (etQuestion == null) {
                break missingId;
            }

            id = R.id.layout_fuzzy;
            LinearLayout layoutFuzzy = ViewBindings.findChildViewById(rootView, id);
            if (layoutFuzzy == null) {
                break missingId;
            }

            id = R.id.rv_suggestions;
            RecyclerView rvSuggestions = ViewBindings.findChildViewById(rootView, id);
            if (rvSuggestions == null) {
                break missingId;
            }

            // The unchecked cast throws ClassCastException if the layout root is not a
            // ShapeLinearLayout.
            return new DialogOcrEditBinding(
                    (ShapeLinearLayout) rootView, btnEdit, btnNext, etQuestion, layoutFuzzy,
                    rvSuggestions);
        }
        // Example: with btn_edit, btn_next and et_question present but layout_fuzzy absent, the
        // message names R.id.layout_fuzzy, and rv_suggestions is never searched.
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
