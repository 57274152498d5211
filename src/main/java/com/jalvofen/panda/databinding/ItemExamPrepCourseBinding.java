/*
 * Binds the item_exam_prep_course layout. inflate creates the view, and bind looks up the icon,
 * summary, title and year children, returning a binding only when all four exist. A missing child
 * stops bind with a NullPointerException naming that child's resource ID.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ItemExamPrepCourseBinding implements ViewBinding {

    @NonNull
    public final ShapeLinearLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView year;

    public ItemExamPrepCourseBinding(
            @NonNull ShapeLinearLayout root,
            @NonNull ImageView icon,
            @NonNull TextView summary,
            @NonNull TextView title,
            @NonNull TextView year
    ) {
        this.root = root;
        this.icon = icon;
        this.summary = summary;
        this.title = title;
        this.year = year;
    }

    @Override
    @NonNull
    public ShapeLinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemExamPrepCourseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemExamPrepCourseBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passes false so that the returned view is the item's root; when attaching is requested,
        // addView does it, so bind still receives that root. A true attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_exam_prep_course, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemExamPrepCourseBinding bind(@NonNull View root) {
        int id;
        // Lookups run in the order icon, summary, title, year. The first absent view leaves id set
        // to its own ID and breaks to the throw, so the views after it are never searched.
        missingId: {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(root, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.summary;
            TextView summary = ViewBindings.findChildViewById(root, id);
            if (summary == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(root, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.year;
            TextView year = ViewBindings.findChildViewById(root, id);
            if (year == null) {
                break missingId;
            }

            // The root is never looked up, only cast, so a root that is not a ShapeLinearLayout
            // fails here with a ClassCastException.
            return new ItemExamPrepCourseBinding((ShapeLinearLayout) root, icon, summary, title, year);
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
