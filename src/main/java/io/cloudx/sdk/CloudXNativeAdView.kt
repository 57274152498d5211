/*
 * Inflates the layout named by a CloudXNativeAdViewBinder into a FrameLayout and resolves the
 * binder's ids into typed slots for each native ad element. All inflation and lookup happen once,
 * in construction, so the binder must be complete before the view is built. Outside code can only
 * read the slots. prepareForReuse empties their content but keeps the same child views, so one
 * instance can show another ad without inflating again.
 */
package io.cloudx.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

@SuppressLint("ViewConstructor")
internal class CloudXNativeAdView(
    context: Context,
    private val binder: CloudXNativeAdViewBinder,
) : FrameLayout(context) {

    var mainView: View? = null
        private set
    var titleView: TextView? = null
        private set
    var bodyView: TextView? = null
        private set
    var advertiserView: TextView? = null
        private set
    var iconView: ImageView? = null
        private set
    var callToActionView: View? = null
        private set
    var mediaContentViewGroup: ViewGroup? = null
        private set
    var starRatingContentViewGroup: ViewGroup? = null
        private set
    var optionsContentViewGroup: ViewGroup? = null
        private set

    init {
        // With attachToRoot false, the parent is still used to build the root's LayoutParams, and
        // addView then attaches it using them, while mainView keeps a reference to the inflated
        // root.
        val view = LayoutInflater.from(context).inflate(binder.layoutResourceId, this, false)
        addView(view)
        mainView = view
        bindViews(view)
    }

    private fun bindViews(root: View) {
        // An id of 0 means the setter was never called, so the slot stays null. A nonzero id whose
        // view is missing or has the wrong type also leaves the slot null instead of throwing.
        binder.titleTextViewId.takeIf { it != 0 }?.let { root.findViewById<View>(it) as? TextView }
            ?.also { titleView = it }

        binder.bodyTextViewId.takeIf { it != 0 }?.let { root.findViewById<View>(it) as? TextView }
            ?.also { bodyView = it }

        binder.callToActionButtonId.takeIf { it != 0 }?.let { root.findViewById<View>(it) }
            ?.also { callToActionView = it }

        binder.iconImageViewId.takeIf { it != 0 }?.let { root.findViewById<View>(it) as? ImageView }
            ?.also { iconView = it }

        binder.mediaContentViewGroupId.takeIf { it != 0 }
            ?.let { root.findViewById<View>(it) as? ViewGroup }?.also { mediaContentViewGroup = it }

        binder.optionsContentViewGroupId.takeIf { it != 0 }
            ?.let { root.findViewById<View>(it) as? ViewGroup }?.also { optionsContentViewGroup = it }

        binder.advertiserTextViewId.takeIf { it != 0 }
            ?.let { root.findViewById<View>(it) as? TextView }?.also { advertiserView = it }

        binder.starRatingContentViewGroupId.takeIf { it != 0 }
            ?.let { root.findViewById<View>(it) as? ViewGroup }?.also { starRatingContentViewGroup = it }
    }

    fun prepareForReuse() {
        titleView?.text = null
        bodyView?.text = null
        advertiserView?.text = null
        iconView?.setImageDrawable(null)
        (callToActionView as? TextView)?.text = null
        mediaContentViewGroup?.removeAllViews()
        optionsContentViewGroup?.removeAllViews()
        starRatingContentViewGroup?.removeAllViews()
    }
}
