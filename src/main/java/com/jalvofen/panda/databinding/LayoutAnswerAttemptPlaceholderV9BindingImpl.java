/*
 * Concrete binding for the v9 placeholder layout with no variables or expressions, so its only
 * work is collecting views. mapBindings fills a 7-slot array from the id table below, with slot 0
 * holding the root, and the constructor casts each slot to the matching field of the parent type.
 * invalidateAll sets a single dirty bit, executeBindings clears it, and hasPendingBindings reports
 * whether it is set.
 */
package com.jalvofen.panda.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class LayoutAnswerAttemptPlaceholderV9BindingImpl extends LayoutAnswerAttemptPlaceholderV9Binding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each slot must equal the bindings index read in the constructor; for example
        // R.id.texViewV4Container is slot 6, and bindings[6] is cast to FrameLayout and stored as
        // texViewV4Container.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.errorView, 1);
        sViewsWithIds.put(R.id.imgEorroView, 2);
        sViewsWithIds.put(R.id.animationLayout, 3);
        sViewsWithIds.put(R.id.solveAnimationView, 4);
        sViewsWithIds.put(R.id.tvSolveAnimation, 5);
        sViewsWithIds.put(R.id.texViewV4Container, 6);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public LayoutAnswerAttemptPlaceholderV9BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root at 0 plus the six ids registered above, slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public LayoutAnswerAttemptPlaceholderV9BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (LinearLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            , (me.grantland.widget.AutofitTextView) bindings[5]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the root's inflated tag and ties the root view to this binding before the pending
        // flag is raised.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            // No variables are declared; any id and value are accepted and ignored.
            return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing to evaluate, so only the pending flag is cleared.
            dirtyFlags = 0;
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
