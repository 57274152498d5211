/*
 * Gives typed access to the view_onboarding_media layout. Its FrameLayout root contains a Lottie
 * animation view, a VideoView, a captions LinearLayout, title and subtitle texts, and a viewport
 * FrameLayout. inflate builds the tree and passes it to bind. bind resolves all six children in a
 * fixed order and returns a holder of final references, or throws NullPointerException naming the
 * first missing ID.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvofen.panda.R;

public final class ViewOnboardingMediaBinding implements ViewBinding {

    @NonNull
    public final FrameLayout root;

    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final LinearLayout captions;

    @NonNull
    public final AppCompatTextView subtitle;

    @NonNull
    public final AppCompatTextView title;

    @NonNull
    public final VideoView video;

    @NonNull
    public final FrameLayout viewport;

    public ViewOnboardingMediaBinding(@NonNull FrameLayout root,
                                      @NonNull LottieAnimationView animation,
                                      @NonNull LinearLayout captions,
                                      @NonNull AppCompatTextView subtitle,
                                      @NonNull AppCompatTextView title,
                                      @NonNull VideoView video,
                                      @NonNull FrameLayout viewport) {
        this.root = root;
        this.animation = animation;
        this.captions = captions;
        this.subtitle = subtitle;
        this.title = title;
        this.video = video;
        this.viewport = viewport;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are dropped.
     */
    @NonNull
    public static ViewOnboardingMediaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewOnboardingMediaBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // The inflater never attaches the root. It is added to parent by hand only when
        // attachToParent is true, and in that case a null parent makes addView throw.
        View root = inflater.inflate(R.layout.view_onboarding_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ViewOnboardingMediaBinding.bind(root);
    }

    @NonNull
    public static ViewOnboardingMediaBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // The order is animation, captions, subtitle, title, video, viewport. Each step records id
        // before searching, so the thrown message names the earliest missing child: for example,
        // R.id.subtitle when both subtitle and video are absent.
        id = R.id.animation;
        LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
        if (animation == null) {
        break missingId;
        }
        id = R.id.captions;
        LinearLayout captions = ViewBindings.findChildViewById(rootView, id);
        if (captions == null) {
        break missingId;
        }
        id = R.id.subtitle;
        AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) {
        break missingId;
        }
        id = R.id.title;
        AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
        break missingId;
        }
        id = R.id.video;
        // The VideoView is only located here; nothing in bind starts or configures playback.
        VideoView video = ViewBindings.findChildViewById(rootView, id);
        if (video == null) {
        break missingId;
        }
        id = R.id.viewport;
        FrameLayout viewport = ViewBindings.findChildViewById(rootView, id);
        if (viewport == null) {
        break missingId;
        }
        // rootView must be a FrameLayout for this cast. The six children are taken from its
        // descendants, not from rootView itself.
        return new ViewOnboardingMediaBinding((FrameLayout) rootView, animation, captions, subtitle, title, video, viewport);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message holds the full resource name of the missing ID, for example
        // com.jalvofen.panda:id/video.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
