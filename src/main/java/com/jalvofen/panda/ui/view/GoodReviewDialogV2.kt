package com.jalvofen.panda.ui.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.DialogReviewBinding

/**
 * Star-rating prompt from the bottom of the screen (dialog_review). Picking fewer than five stars
 * opens the feedback part (topics and free text); the action button hands text, chosen topics and
 * stars to the caller and closes the dialog.
 */
class GoodReviewDialogV2(context: Context) : Dialog(context) {

    private val binding = DialogReviewBinding.inflate(LayoutInflater.from(context))
    private var actionTaken = false

    init {
        setContentView(binding.root)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        binding.closeButton.setOnClickListener { dismiss() }
        binding.closeButtonView.setOnClickListener { dismiss() }
        binding.tflFeedback.setTags(
            listOf(R.string.incomplete_answer, R.string.not_enough_steps, R.string.too_slow, R.string.too_many_ads)
                .map { FlexTagData(context.getString(it)) }
        )
        binding.layoutFeedBack.visibility = View.GONE
        binding.actionButton.isEnabled = false
        binding.layoutStar.onRatingChanged = { stars ->
            binding.layoutFeedBack.visibility = if (stars in 1..4) View.VISIBLE else View.GONE
            binding.actionButton.isEnabled = stars > 0
        }
    }

    fun setTitle(title: String): GoodReviewDialogV2 {
        binding.titleView.text = title
        return this
    }

    /**
     * [onClick] gets the typed feedback, the chosen topics and the stars (1..5). Text and topics
     * are only offered below five stars, so a five-star rating passes them empty.
     */
    fun setActionButton(text: String, onClick: (String, List<String>, Int) -> Unit): GoodReviewDialogV2 {
        binding.actionButton.text = text
        binding.actionButton.setOnClickListener {
            val stars = binding.layoutStar.rating
            if (stars == 0) return@setOnClickListener
            val lowRating = stars < 5
            val feedback = if (lowRating) binding.etFeedback.text?.toString()?.trim().orEmpty() else ""
            val topics = if (lowRating) binding.tflFeedback.selectedTags.map { it.text.toString() } else emptyList()
            actionTaken = true
            FirebaseLogger.logEvent("Rate_Popup_Submit", mapOf("stars" to stars))
            onClick(feedback, topics, stars)
            dismiss()
        }
        return this
    }

    override fun dismiss() {
        if (!actionTaken) FirebaseLogger.logEvent("Rate_Popup_back")
        super.dismiss()
    }
}
