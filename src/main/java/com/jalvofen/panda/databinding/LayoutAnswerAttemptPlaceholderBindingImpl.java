/*
 * Concrete binding for the answer-attempt placeholder layout that has no variables or expressions,
 * so its only work is collecting the layout's views into the parent type's fields. The static id
 * table gives each view id a slot; mapBindings walks the inflated tree and fills a 14-slot array,
 * with slot 0 holding the root, and the constructor casts each slot to its field. The dirty flags
 * only report to the data-binding framework whether a rebind is pending.
 */
package com.jalvofen.panda.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class LayoutAnswerAttemptPlaceholderBindingImpl extends LayoutAnswerAttemptPlaceholderBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers here must match the bindings indices read in the constructor; for example
        // R.id.ly_steps is slot 2, and bindings[2] is cast to LinearLayout and stored as lySteps.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.placeholderView, 1);
        sViewsWithIds.put(R.id.ly_steps, 2);
        sViewsWithIds.put(R.id.upgradeVipView, 3);
        sViewsWithIds.put(R.id.helpfulSolutionView, 4);
        sViewsWithIds.put(R.id.layoutAskHistory, 5);
        sViewsWithIds.put(R.id.viewAskHistory, 6);
        sViewsWithIds.put(R.id.tvAskHistory, 7);
        sViewsWithIds.put(R.id.viewAskHistoryArrow, 8);
        sViewsWithIds.put(R.id.errorView, 9);
        sViewsWithIds.put(R.id.imgEorroView, 10);
        sViewsWithIds.put(R.id.animationLayout, 11);
        sViewsWithIds.put(R.id.solveAnimationView, 12);
        sViewsWithIds.put(R.id.tvSolveAnimation, 13);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public LayoutAnswerAttemptPlaceholderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the array size: the root in slot 0 plus the thirteen ids registered in
        // sViewsWithIds, slots 1 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public LayoutAnswerAttemptPlaceholderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (LinearLayout) bindings[9]
            , (com.jalvofen.panda.ui.detail.HelpfulSolutionView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (LinearLayout) bindings[2]
            , (android.view.View) bindings[1]
            , (com.airbnb.lottie.LottieAnimationView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (me.grantland.widget.AutofitTextView) bindings[13]
            , (com.jalvofen.panda.ui.view.UpgradeVipView) bindings[3]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[8]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the root carried in the inflated layout; setRootTag then ties the root
        // view to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there are no variables to track separately;
                // requestRebind then schedules executeBindings.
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
            // No variable ids are declared, so any id and value are accepted and nothing is
            // stored.
            return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, executing bindings only clears the flags, after
            // which hasPendingBindings returns false.
            dirtyFlags = 0;
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
