/*
 * Entry sign-in screen offering Google, Facebook, email and email-link options, plus a terms and
 * privacy line with two tappable links. The email and email-link choices open their own screens
 * through loginLauncher, and a RESULT_OK from them closes this one; the other choices call
 * LoginViewModel.login directly. The screen also closes when loginResult is true and UserManager
 * reports a real login, when a non-anonymous UserInfo arrives on the "key_user_login" event key,
 * or on resume if a real login already exists.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.app.manager.LoginMethod
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.databinding.ActivityLoginBinding
import com.jalvofen.panda.user.manager.UserManager

class LoginActivity : BaseActivity<LoginViewModel, ActivityLoginBinding>() {
    /**
     * Lazy, so the URL is read from AppUrlConfig only when the link is first tapped.
     */
    private val privacyPolicyUrl: String by lazy {
        providePrivacyPolicyUrl()
    }
    private val termsOfServiceUrl: String by lazy {
        provideTermsOfServiceUrl()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

    override fun createObserver() {
        super.createObserver()
        this.mViewModel.loginResult.observe(this) {
            if (it) {
                // Close only once a non-anonymous account is signed in
                if (UserManager.isRealLoggedIn()) {
                    finish()
                }
            } else {
                ToastUtils.showShort(R.string.login_toast_loginfailed)
            }
        }
        // A second close path: a user posted on this key by code elsewhere closes the screen; null
        // values and anonymous users are ignored.
        LiveEventBus.get("key_user_login", UserInfo::class.java).observe(this) {
            if (it != null) {
                if (!it.isAnonymous) {
                    finish()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.ivBack.clickNoRepeat(::onBackClick)
        // Each button stores its method string and hands it back to onLoginTypeSelected when
        // tapped.
        mDatabind.btnGp.loginType = LoginMethod.google.method
        mDatabind.btnFb.loginType = LoginMethod.facebook.method
        mDatabind.btnEmail.loginType = LoginMethod.email.method
        mDatabind.btnEmailLink.loginType = LoginMethod.emailLink.method

        mDatabind.btnGp.onLoginClick = ::onLoginTypeSelected
        mDatabind.btnFb.onLoginClick = ::onLoginTypeSelected
        mDatabind.btnEmail.onLoginClick = ::onLoginTypeSelected
        mDatabind.btnEmailLink.onLoginClick = ::onLoginTypeSelected

        // A transparent highlight stops the tapped link from flashing a background colour.
        mDatabind.tvTerm.highlightColor = Color.TRANSPARENT
        // Builds "terms1 terms2 terms3 terms4" with spaces between the pieces; the second and
        // fourth pieces are clickable in c_aaaaaa and open the terms and privacy URLs.
        SpanUtils.with(mDatabind.tvTerm)
            .append(
                getString(R.string.login_copy_terms1) + " "
            )
            .append(getString(R.string.login_copy_terms2))
            .setClickSpan(ColorUtils.getColor(R.color.c_aaaaaa), true, ::onTermsClick)
            .append(
                " " + getString(R.string.login_copy_terms3) + " "
            )
            .append(getString(R.string.login_copy_terms4))
            .setClickSpan(ColorUtils.getColor(R.color.c_aaaaaa), true, ::onPrivacyClick)
            .setUnderline()
            .create()


    }

    private fun onTermsClick(view: View) {
        openUrl(termsOfServiceUrl)
    }

    private fun onPrivacyClick(view: View) {
        openUrl(privacyPolicyUrl)
    }

    fun openUrl(uri: String) {
        // Failures, such as no app able to open the URL, are caught and discarded, so a tap then
        // does nothing.
        runCatching {
            Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri))
                .also {
                    // NEW_TASK opens the viewer in its own task instead of on this screen's stack.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.apply {
                    startActivity(this)
                }
            Unit
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onLoginTypeSelected(loginType: String) {
        // For example, "email" opens EmailLoginActivity, while a Google method string goes to the
        // view model with this activity.
        if (loginType == LoginMethod.email.method) {
            EmailLoginActivity.start(loginLauncher, this@LoginActivity)
        } else if (loginType == LoginMethod.emailLink.method) {
            EmailLinkLoginActivity.start(loginLauncher, this@LoginActivity)
        } else {
            this.mViewModel.login(loginType, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the view model sees the same codes and data this activity
        // received.
        this.mViewModel.handleOnActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Covers a sign-in that finished while this screen was paused or behind another screen.
        if (UserManager.isRealLoggedIn()) {
            finish()
        }
    }

    private fun providePrivacyPolicyUrl(): String {
        return AppUrlConfig.getPrivacyPolicyURL()
    }

    private fun provideTermsOfServiceUrl(): String {
        return AppUrlConfig.getTermsOfServiceURL()
    }


}
