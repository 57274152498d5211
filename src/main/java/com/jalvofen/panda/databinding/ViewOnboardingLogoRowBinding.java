/*
 * Wraps the view_onboarding_logo_row layout, a ConstraintLayout root holding a strip image and a
 * viewport FrameLayout. Both inflate overloads end in bind. bind resolves strip then viewport and
 * builds a holder of final references, throwing NullPointerException with the resource name if
 * either child is missing.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewOnboardingLogoRowBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView strip;

    @NonNull
    public final FrameLayout viewport;

    public ViewOnboardingLogoRowBinding(@NonNull ConstraintLayout root,
                                        @NonNull AppCompatImageView strip,
                                        @NonNull FrameLayout viewport) {
        this.root = root;
        this.strip = strip;
        this.viewport = viewport;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The one-argument form has no parent, so layout_ attributes on the root are not applied.
     */
    @NonNull
    public static ViewOnboardingLogoRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewOnboardingLogoRowBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // parent supplies LayoutParams only. The root is attached afterwards when attachToParent
        // is true, which makes a non-null parent a precondition.
        View root = inflater.inflate(R.layout.view_onboarding_logo_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ViewOnboardingLogoRowBinding.bind(root);
    }

    @NonNull
    public static ViewOnboardingLogoRowBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // Setting id before the lookup keeps it on the child that failed, so a missing viewport
        // reports R.id.viewport even though strip was found.
        id = R.id.strip;
        AppCompatImageView strip = ViewBindings.findChildViewById(rootView, id);
        if (strip == null) {
        break missingId;
        }
        id = R.id.viewport;
        FrameLayout viewport = ViewBindings.findChildViewById(rootView, id);
        if (viewport == null) {
        break missingId;
        }
        // The cast requires the layout root to be a ConstraintLayout.
        return new ViewOnboardingLogoRowBinding((ConstraintLayout) rootView, strip, viewport);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
