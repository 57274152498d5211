/*
 * Binds the item_exam_prep_group layout, exposing a RecyclerView named courses, a TextView named
 * empty, a HorizontalScrollView with its LinearLayout of filters, and a title. inflate creates the
 * view tree and delegates to bind, which must find all five children before it builds the binding.
 * The first child not found is reported by resource name in a NullPointerException.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemExamPrepGroupBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    /**
     * Only the RecyclerView itself is held; this class sets no adapter or layout manager and
     * leaves that to the code using the binding.
     */
    @NonNull
    public final RecyclerView courses;

    @NonNull
    public final TextView empty;

    @NonNull
    public final HorizontalScrollView filterScroll;

    /**
     * filters is looked up on its own, separately from filterScroll, so code can add views to the
     * row directly without going through the scroll view.
     */
    @NonNull
    public final LinearLayout filters;

    @NonNull
    public final TextView title;

    public ItemExamPrepGroupBinding(
            @NonNull LinearLayout root,
            @NonNull RecyclerView courses,
            @NonNull TextView empty,
            @NonNull HorizontalScrollView filterScroll,
            @NonNull LinearLayout filters,
            @NonNull TextView title
    ) {
        this.root = root;
        this.courses = courses;
        this.empty = empty;
        this.filterScroll = filterScroll;
        this.filters = filters;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemExamPrepGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemExamPrepGroupBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates detached and attaches by hand only when attachToParent is true, so bind always
        // receives the layout's root; a true flag with a null parent throws at addView.
        View root = inflater.inflate(R.layout.item_exam_prep_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemExamPrepGroupBinding bind(@NonNull View root) {
        int id;
        // Lookups run in the order courses, empty, filterScroll, filters, title. Example: if only
        // title is missing, the first four lookups succeed and the exception names title.
        missingId: {
            id = R.id.courses;
            RecyclerView courses = ViewBindings.findChildViewById(root, id);
            if (courses == null) {
                break missingId;
            }

            id = R.id.empty;
            TextView empty = ViewBindings.findChildViewById(root, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.filterScroll;
            HorizontalScrollView filterScroll = ViewBindings.findChildViewById(root, id);
            if (filterScroll == null) {
                break missingId;
            }

            id = R.id.filters;
            LinearLayout filters = ViewBindings.findChildViewById(root, id);
            if (filters == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(root, id);
            if (title == null) {
                break missingId;
            }

            return new ItemExamPrepGroupBinding((LinearLayout) root, courses, empty, filterScroll, filters, title);
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
