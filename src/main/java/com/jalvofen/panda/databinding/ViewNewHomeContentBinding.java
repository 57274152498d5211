/*
 * Gives typed access to the view_new_home_content layout. Its LinearLayout root holds allHistory
 * and recentStatus texts, an emptyIcon image, firstDot and secondDot ShapeTextViews, a snapSolve
 * ShapeLinearLayout, a toolsPager ViewPager2 and a nested tutor section. bind resolves the direct
 * children in order. For the tutor section it finds that section's root by ID and delegates to
 * ViewNewHomeTutorBinding.bind, so the nested holder is built before this one. A missing view at
 * either level ends in a NullPointerException naming its ID; inflate only produces the tree and
 * calls bind.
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
import androidx.viewpager2.widget.ViewPager2;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ViewNewHomeContentBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AppCompatTextView allHistory;

    @NonNull
    public final AppCompatImageView emptyIcon;

    @NonNull
    public final ShapeTextView firstDot;

    @NonNull
    public final AppCompatTextView recentStatus;

    @NonNull
    public final ShapeTextView secondDot;

    @NonNull
    public final ShapeLinearLayout snapSolve;

    @NonNull
    public final ViewPager2 toolsPager;

    /**
     * Nested holder for the tutor section rather than a raw view; that section's root is reached
     * through tutor.getRoot().
     */
    @NonNull
    public final ViewNewHomeTutorBinding tutor;

    public ViewNewHomeContentBinding(@NonNull LinearLayout root,
                                     @NonNull AppCompatTextView allHistory,
                                     @NonNull AppCompatImageView emptyIcon,
                                     @NonNull ShapeTextView firstDot,
                                     @NonNull AppCompatTextView recentStatus,
                                     @NonNull ShapeTextView secondDot,
                                     @NonNull ShapeLinearLayout snapSolve,
                                     @NonNull ViewPager2 toolsPager,
                                     @NonNull ViewNewHomeTutorBinding tutor) {
        this.root = root;
        this.allHistory = allHistory;
        this.emptyIcon = emptyIcon;
        this.firstDot = firstDot;
        this.recentStatus = recentStatus;
        this.secondDot = secondDot;
        this.snapSolve = snapSolve;
        this.toolsPager = toolsPager;
        this.tutor = tutor;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewNewHomeContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewNewHomeContentBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // parent only supplies LayoutParams here. The manual addView below runs when
        // attachToParent is true, and it then requires a non-null parent.
        View root = inflater.inflate(R.layout.view_new_home_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ViewNewHomeContentBinding.bind(root);
    }

    @NonNull
    public static ViewNewHomeContentBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // id is reassigned before every lookup so that the error after the block names the first
        // missing child; the checks run in the order of the constructor parameters.
        id = R.id.allHistory;
        AppCompatTextView allHistory = ViewBindings.findChildViewById(rootView, id);
        if (allHistory == null) {
        break missingId;
        }
        id = R.id.emptyIcon;
        AppCompatImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
        if (emptyIcon == null) {
        break missingId;
        }
        id = R.id.firstDot;
        ShapeTextView firstDot = ViewBindings.findChildViewById(rootView, id);
        if (firstDot == null) {
        break missingId;
        }
        id = R.id.recentStatus;
        AppCompatTextView recentStatus = ViewBindings.findChildViewById(rootView, id);
        if (recentStatus == null) {
        break missingId;
        }
        id = R.id.secondDot;
        ShapeTextView secondDot = ViewBindings.findChildViewById(rootView, id);
        if (secondDot == null) {
        break missingId;
        }
        id = R.id.snapSolve;
        ShapeLinearLayout snapSolve = ViewBindings.findChildViewById(rootView, id);
        if (snapSolve == null) {
        break missingId;
        }
        id = R.id.toolsPager;
        ViewPager2 toolsPager = ViewBindings.findChildViewById(rootView, id);
        if (toolsPager == null) {
        break missingId;
        }
        id = R.id.tutor;
        // Looked up as a plain View because only its subtree is needed here; the typed children
        // come from the nested bind call.
        View tutor = ViewBindings.findChildViewById(rootView, id);
        if (tutor == null) {
        break missingId;
        }
        // The nested bind throws on its own if artwork or copy is missing. It also casts tutor to
        // ShapeFrameLayout, so a tutor section with another root type fails here rather than
        // below.
        ViewNewHomeTutorBinding tutorBinding = ViewNewHomeTutorBinding.bind(tutor);

        return new ViewNewHomeContentBinding((LinearLayout) rootView, allHistory, emptyIcon, firstDot, recentStatus, secondDot, snapSolve, toolsPager, tutorBinding);
        }
        // Reached only through a break, with id naming the child whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
