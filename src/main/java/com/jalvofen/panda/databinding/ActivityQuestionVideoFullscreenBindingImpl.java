/*
 * Connects the inflated fullscreen video and feedback layout to typed view fields through a slot
 * array of 26 entries. The static table numbers 25 ID'd views, and mapBindings fills those slots
 * plus slot 0 for the root. Unlike the sibling bindings, the root ConstraintLayout is handed to
 * the superclass as a constructor argument, right after slot 24 and before slot 25, and not kept
 * in a private field. The rebind cycle uses one dirty bit that invalidateAll sets,
 * hasPendingBindings tests and executeBindings clears, each time under synchronized(this).
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

/**
 * Binding for activity_question_video_fullscreen with no bound expressions. Executing bindings updates no view; it only
 * clears the dirty flag.
 */
public class ActivityQuestionVideoFullscreenBindingImpl extends ActivityQuestionVideoFullscreenBinding {

    /**
     * Stays null because no included layout needs its own binding.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 to 25 in the order the superclass expects its views. Adding or removing
        // a view means renumbering every later slot and its matching cast; for example,
        // R.id.videoWebView must stay at 25, the index cast to WebView below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnClose, 1);
        sViewsWithIds.put(R.id.errorText, 2);
        sViewsWithIds.put(R.id.feedbackAskingText, 3);
        sViewsWithIds.put(R.id.feedbackAskingView, 4);
        sViewsWithIds.put(R.id.feedbackCancelButton, 5);
        sViewsWithIds.put(R.id.feedbackNegativeText, 6);
        sViewsWithIds.put(R.id.feedbackNegativeView, 7);
        sViewsWithIds.put(R.id.feedbackOptionDetail, 8);
        sViewsWithIds.put(R.id.feedbackOptionFast, 9);
        sViewsWithIds.put(R.id.feedbackOptionGlitch, 10);
        sViewsWithIds.put(R.id.feedbackOptionQuality, 11);
        sViewsWithIds.put(R.id.feedbackOptionUnderstand, 12);
        sViewsWithIds.put(R.id.feedbackOptionWrong, 13);
        sViewsWithIds.put(R.id.feedbackOptionsLayout, 14);
        sViewsWithIds.put(R.id.feedbackOverlay, 15);
        sViewsWithIds.put(R.id.feedbackPopupContainer, 16);
        sViewsWithIds.put(R.id.feedbackPopupTitle, 17);
        sViewsWithIds.put(R.id.feedbackPositiveView, 18);
        sViewsWithIds.put(R.id.feedbackSendButton, 19);
        sViewsWithIds.put(R.id.feedbackThanksView, 20);
        sViewsWithIds.put(R.id.feedbackThumbDown, 21);
        sViewsWithIds.put(R.id.feedbackThumbUp, 22);
        sViewsWithIds.put(R.id.loadingProgress, 23);
        sViewsWithIds.put(R.id.logoText, 24);
        sViewsWithIds.put(R.id.videoWebView, 25);
    }

    public ActivityQuestionVideoFullscreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 26 is the 25 mapped IDs plus slot 0 for the root, so the largest index
        // read, 25, stays in bounds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private ActivityQuestionVideoFullscreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the superclass signature, not slot order: slot 0, the root,
        // comes second to last, and slot 25 comes last. The leading 0 means no observed fields.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[7]
            , (com.hjq.shape.view.ShapeTextView) bindings[8]
            , (com.hjq.shape.view.ShapeTextView) bindings[9]
            , (com.hjq.shape.view.ShapeTextView) bindings[10]
            , (com.hjq.shape.view.ShapeTextView) bindings[11]
            , (com.hjq.shape.view.ShapeTextView) bindings[12]
            , (com.hjq.shape.view.ShapeTextView) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.FrameLayout) bindings[15]
            , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[18]
            , (com.hjq.shape.view.ShapeTextView) bindings[19]
            , (com.hjq.shape.layout.ShapeLinearLayout) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (android.widget.ProgressBar) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.webkit.WebView) bindings[25]
            );
        // Slot 0 went to the superclass, so its tag is cleared through the rootLayout field that
        // holds it.
        this.rootLayout.setTag(null);
        // Keeps this binding on the root view so that a later bind of the same view can return it.
        setRootTag(root);
        // Schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Swaps the all-ones starting value for the single bit this class tracks.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still pending. Here that is only the bit from
            // invalidateAll, or the all-ones value before the first invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every variable id is reported as handled even though no variable is kept.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * With no observed fields, no field change can trigger a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * A pass only clears the flag, since no view depends on a variable.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
