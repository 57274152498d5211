/*
 * A full-screen consent dialog that shows a message followed by a tappable privacy link. It
 * reports the user's choice to the parent fragment manager as a Bundle boolean "allowed" under
 * RESULT. Allow sends true, decline sends false, and a cancel also sends false. Taps outside the
 * dialog do not cancel it.
 */
package com.jalvofen.panda.ui.studyset

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogStudySetAiConsentBinding
import com.jalvofen.panda.ui.dialog.BaseDialogFragment

class StudySetAIConsentDialog : BaseDialogFragment<DialogStudySetAiConsentBinding>() {

    override fun initializeViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogStudySetAiConsentBinding {
        return DialogStudySetAiConsentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The privacy text is appended last, so its span can be located from the end of fullText.
        val fullText = getString(R.string.ss_create_consent_message) + "\n\n" + getString(R.string.ss_create_privacy)
        val privacy = getString(R.string.ss_create_privacy)

        val spannableString = SpannableString(fullText)
        // The span covers the last privacy.length characters. For example, a 40-character message,
        // two newlines and a 10-character privacy string give 52 characters, so the span runs from
        // 42 to 52.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // If no activity can handle the link, startActivity throws, and the user sees an
                // error toast instead.
                runCatching {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy-policy")))
                }.onFailure {
                    ToastUtils.showShort(R.string.ss_create_error)
                }
            }
        }, fullText.length - privacy.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.message.text = spannableString
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        binding.message.movementMethod = LinkMovementMethod.getInstance()

        binding.allowButton.setOnClickListener { dismissWithResult(true) }
        binding.declineButton.setOnClickListener { dismissWithResult(false) }
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        // This covers a back press, which still cancels the dialog, so the caller always gets a
        // result.
        sendResult(false)
        super.onCancel(dialog)
    }

    override fun isFullScreen(): Boolean = true

    fun dismissWithResult(allowed: Boolean) {
        // The result is set before dismiss(), so the parent's listener receives it even though
        // this fragment is removed.
        sendResult(allowed)
        dismiss()
    }

    fun sendResult(allowed: Boolean) {
        // The fragment result API keeps one pending result per key, so a later call replaces an
        // earlier one that has not been delivered yet.
        parentFragmentManager.setFragmentResult(
            RESULT,
            Bundle().apply { putBoolean("allowed", allowed) }
        )
    }

    companion object {
        const val TAG = "studySetAIConsent"
        const val RESULT = "studySetAIConsentResult"
    }
}
