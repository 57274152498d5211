/*
 * Sign-in by email link. The typed email is validated through LoginViewModel, a link is requested,
 * and an incoming intent's data is handed to the model as the link. LiveData from the model drives
 * the error text, the send-button state, the waiting hint and the login outcome. A successful
 * login returns RESULT_OK to the launcher.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ActivityEmailLinkLoginBinding

class EmailLinkLoginActivity : BaseActivity<LoginViewModel, ActivityEmailLinkLoginBinding>() {

    /**
     * The data URI may be null; it is passed on as is, and only the log uses empty-string
     * fallbacks.
     */
    fun handleIntent(intent: Intent?) {
        val action = intent?.action.orEmpty()
        val dataString = intent?.data?.toString().orEmpty()
        Log.d("EmailLinkAuth", "EmailLinkLoginActivity received action=$action, data=$dataString")
        mViewModel.handleEmailLink(intent?.data)
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.isValidEmail.observe(this) {
            mDatabind.tvEmailError.visibility = if (it) View.GONE else View.VISIBLE
            mDatabind.tvSendLink.isEnabled = it
        }
        mViewModel.emailLinkSent.observe(this) {
            ToastUtils.showShort(R.string.login_email_link_sent)
            mDatabind.tvWaiting.visibility = View.VISIBLE
        }
        mViewModel.emailLinkError.observe(this) {
            ToastUtils.showShort(it)
        }
        mViewModel.loginResult.observe(this) {
            // A failed login keeps the screen open and shows a toast instead of returning a
            // result.
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ToastUtils.showShort(R.string.login_toast_loginfailed)
            }
        }
        // The intent is handled only after the observers are registered, so a login result
        // triggered by it reaches them.
        handleIntent(intent)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.ivBack.clickNoRepeat {
            finish()
        }
        mDatabind.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Validation runs on every edit, and isValidEmail then toggles the error text and
                // the send button.
                mViewModel.isValidEmail(s.toString())
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mDatabind.tvSendLink.clickNoRepeat {
            mViewModel.sendEmailLink(mDatabind.etEmail.text.toString())
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces the stored one, so later reads of intent see the latest link.
        setIntent(intent)
        handleIntent(intent)
    }

    companion object {
        /**
         * Launching through an ActivityResultLauncher lets the caller receive RESULT_OK after a
         * successful login.
         */
        fun start(launcher: ActivityResultLauncher<Intent>, context: Context) {
            launcher.launch(Intent(context, EmailLinkLoginActivity::class.java))
        }
    }
}
