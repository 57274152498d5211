/*
 * Wraps an inflated item_photo_thumbnail view tree whose root is a FrameLayout, and exposes typed
 * references to a delete icon, a thumbnail image and the two containers around them. Both inflate
 * overloads end in bind, which looks each child up once. After construction every field is a plain
 * reference, and no further lookups happen. bind can also wrap a view inflated elsewhere, as long
 * as its root is a FrameLayout that holds all four ids.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.RoundCornerImageView;

public final class ItemPhotoThumbnailBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView ivDelete;

    @NonNull
    public final RoundCornerImageView ivThumbnail;

    @NonNull
    public final ShapeFrameLayout layoutDelete;

    @NonNull
    public final ShapeFrameLayout layoutThumbnail;

    @NonNull
    public final FrameLayout root;

    public ItemPhotoThumbnailBinding(@NonNull FrameLayout root, @NonNull AppCompatImageView ivDelete,
            @NonNull RoundCornerImageView ivThumbnail, @NonNull ShapeFrameLayout layoutDelete,
            @NonNull ShapeFrameLayout layoutThumbnail) {
        this.root = root;
        this.ivDelete = ivDelete;
        this.ivThumbnail = ivThumbnail;
        this.layoutDelete = layoutDelete;
        this.layoutThumbnail = layoutThumbnail;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemPhotoThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPhotoThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed here only so its layout params apply to the root, and attaching
        // happens separately below. attachToParent true with a null parent therefore fails at
        // addView with a NullPointerException.
        View root = inflater.inflate(R.layout.item_photo_thumbnail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPhotoThumbnailBinding bind(@NonNull View rootView) {
        // Leaving the block means a required child is missing; id then holds its resource id.
        int id;
        missingId: {
            // The four lookups run in a fixed order, so when several children are missing the
            // message names the first one, here ivDelete.
            id = R.id.ivDelete;
            AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.ivThumbnail;
            RoundCornerImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (ivThumbnail == null) {
                break missingId;
            }

            id = R.id.layoutDelete;
            ShapeFrameLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
            if (layoutDelete == null) {
                break missingId;
            }

            id = R.id.layoutThumbnail;
            ShapeFrameLayout layoutThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (layoutThumbnail == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a FrameLayout.
            return new ItemPhotoThumbnailBinding((FrameLayout) rootView, ivDelete, ivThumbnail, layoutDelete,
                    layoutThumbnail);
        }
        // getResourceName turns the number into a readable name of the form package:id/ivDelete,
        // which ends up in the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
