/*
 * Screen for typing free-text feedback of up to 1000 characters and sending it through
 * FeedbackModel. A text watcher enables submit only for non-blank input and updates a character
 * count. Submitting sends the trimmed text and closes the screen only when the model reports
 * success.
 */
package com.jalvofen.panda.ui.feedback

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.databinding.ActivityFeedbackBinding

class FeedbackActivity: BaseActivity<FeedbackModel,ActivityFeedbackBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.root.applySystemBarsInsets(left = false, top = true, right = false, bottom = true, asPadding = true)
        // The length filter blocks input past 1000 characters, so the counter can never go above
        // "1000/1000".
        mDatabind.etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1000))
        mDatabind.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null){
                    return
                }
                // Submit stays disabled while the field is empty or only whitespace.
                mDatabind.btnSubmit.isEnabled = s.isNotBlank()
                // The count uses the untrimmed text, so it includes spaces; for example, "  hi"
                // shows "4/1000".
                mDatabind.tvJishu.text = "${s.length}/1000"

            }

        })
        mDatabind.btnBack.setOnClickListener {
            finish()
        }
        mDatabind.btnSubmit.setOnClickListener {
            // Trimming drops leading and trailing whitespace, so the sent text can be shorter than
            // the count shown.
            val context = mDatabind.etContent.text.toString().trim()
            // The screen finishes only in the success callback; on failure the model shows a toast
            // and the typed text stays.
            mViewModel.feedback(context) {
                finish()
            }
        }
    }
}
