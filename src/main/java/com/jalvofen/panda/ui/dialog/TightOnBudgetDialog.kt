/*
 * Shows a dialog with a title, body text and one action button, whose texts come from the
 * arguments bundle that newInstance builds. The caller sets learnMoreClick and closeButtonClick.
 * The action button and the close icon each dismiss the dialog and then call their callback, and a
 * cancel also calls closeButtonClick. setLoading swaps the button label for a spinning image; if
 * it is called before the fragment is added, the value is kept in pendingLoading and applied at
 * the end of onViewCreated. Dismissing stops the spinner and brings the label back.
 */
package com.jalvofen.panda.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import androidx.core.os.bundleOf
import com.jalvofen.panda.databinding.DialogBudgetTightOnBinding
import net.lucode.hackware.magicindicator.buildins.UIUtil

class TightOnBudgetDialog : BaseDialogFragment<DialogBudgetTightOnBinding>() {
    /**
     * Read from the arguments that newInstance sets, so a dialog the system re-creates through the
     * no-argument constructor after a rotation or process death shows the same texts.
     */
    private val titleText: String by lazy { requireArguments().getString(ARG_TITLE).orEmpty() }
    private val contentText: String by lazy { requireArguments().getString(ARG_CONTENT).orEmpty() }
    private val buttonText: String by lazy { requireArguments().getString(ARG_BUTTON).orEmpty() }

    /** Called when the learn more button is clicked. */
    var learnMoreClick: (() -> Unit)? = null

    /** Called when the close button is clicked. */
    var closeButtonClick: (() -> Unit)? = null
    /**
     * Holds the running rotation so hideLoading can cancel it; null while no spinner is shown.
     */
    private var loadingAnimator: ObjectAnimator? = null
    /**
     * Keeps a setLoading value passed while the fragment is not added, because binding cannot be
     * used then.
     */
    private var pendingLoading: Boolean = false

    fun setLoading(isLoading: Boolean) {
        // Before the fragment is added the views do not exist, so the value is only stored for
        // onViewCreated to apply.
        if (!isAdded) {
            pendingLoading = isLoading
            return
        }
        if (isLoading) {
            binding.buttonText.visibility = View.GONE
            binding.loadingImageView.visibility = View.VISIBLE
            // One full turn every 1000 ms at constant speed, repeated without end until
            // hideLoading cancels it.
            loadingAnimator = ObjectAnimator.ofFloat(binding.loadingImageView, "rotation", 0f, 360f).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            hideLoading()
        }
    }

    private fun hideLoading() {
        loadingAnimator?.cancel()
        binding.loadingImageView.visibility = View.GONE
        binding.buttonText.visibility = View.VISIBLE
        loadingAnimator = null
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_CONTENT = "arg_content"
        private const val ARG_BUTTON = "arg_button"

        /**
         * Puts the texts in the arguments bundle so they survive re-creation; the click callbacks
         * are plain fields and are not in the bundle.
         */
        fun newInstance(
            title: String,
            content: String,
            button: String
        ): TightOnBudgetDialog = TightOnBudgetDialog().apply {
            arguments = bundleOf(ARG_TITLE to title, ARG_CONTENT to content, ARG_BUTTON to button)
        }
    }

    override fun initializeViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogBudgetTightOnBinding = DialogBudgetTightOnBinding.inflate(inflater, container, false)

    /**
     * The dialog margin is 30 dp converted to pixels for the screen density, e.g. 90 px at density
     * 3.
     */
    override fun getDialogMargin(): Float = UIUtil.dip2px(context, 30.0).toFloat()

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A back press or outside touch is reported through the same callback as the close button.
        closeButtonClick?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the infinite animator so it does not keep running after the dialog is gone.
        hideLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            title.text = titleText
            content.text = contentText
            // Qualified with the dialog because, inside binding.apply, the bare name would mean
            // the binding's buttonText view.
            buttonText.text = this@TightOnBudgetDialog.buttonText

            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closing.
            buttonLayout.setOnClickListener { btn ->
                dismiss()
                learnMoreClick?.invoke()
            }

            closeButton.setOnClickListener { btn ->
                dismiss()
                closeButtonClick?.invoke()
            }
        }
        // Replays a loading request that was made before the views existed.
        if (pendingLoading) setLoading(true)
    }
}
