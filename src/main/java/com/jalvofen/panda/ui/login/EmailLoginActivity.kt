/*
 * Email-and-password sign-in screen: each edit of the two fields is sent to a LoginViewModel
 * validator, and this activity reacts to the LiveData those checks update. The validation results
 * show or hide the error labels and enable the continue button only while both latest results are
 * true. Continue passes the typed text to onEmailLogin, the Google and Facebook icons call login
 * with this activity, and activity results are forwarded to the view model. A true loginResult
 * sets RESULT_OK and finishes, which the launching LoginActivity picks up through its launcher.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.app.manager.LoginMethod
import com.jalvofen.panda.databinding.ActivityEmailLoginBinding

class EmailLoginActivity : BaseActivity<LoginViewModel, ActivityEmailLoginBinding>() {

    companion object {
        /**
         * Launches through the caller's launcher rather than startActivity so the caller receives
         * the result code set on success.
         */
        fun start(launcher: ActivityResultLauncher<Intent>, context: Context) {
            val intent = Intent(context, EmailLoginActivity::class.java)
            launcher.launch(intent)
        }
    }

    override fun createObserver() {
        super.createObserver()
        this.mViewModel.isValidEmail.observe(this) {
            mDatabind.tvEmailError.visibility = if (it) View.GONE else View.VISIBLE
            // Both validity observers recompute the button, because a change to either value can
            // flip the combined state.
            updateContinueButton()
        }
        this.mViewModel.isValidPassword.observe(this) {
            mDatabind.tvPasswordError.visibility = if (it) View.GONE else View.VISIBLE
            updateContinueButton()
        }
        this.mViewModel.isPasswordVisible.observe(this) {
            mDatabind.ivPwd.setImageResource(if (it) com.jalvofen.panda.R.mipmap.ic_pwd_open else com.jalvofen.panda.R.mipmap.ic_pwd_close)
            mDatabind.etPassword.inputType =
                if (it) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Swapping the input type can move the cursor, so it is put back at the end of the
            // text; an empty field gives position 0.
            mDatabind.etPassword.setSelection(mDatabind.etPassword.text?.length ?: 0)
        }
        this.mViewModel.emailLoginError.observe(this) {
            showErrorToast(it)
        }
        this.mViewModel.loginResult.observe(this) {
            if (it) {
                // RESULT_OK is what makes LoginActivity's loginLauncher close that screen as well.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ToastUtils.showShort(R.string.login_toast_loginfailed)
            }
        }
    }

    private fun updateContinueButton() {
        // A value that has not been set yet is null and counts as invalid, so the button stays
        // disabled until both fields have been checked and passed.
        mDatabind.tvContinue.isEnabled =
            this.mViewModel.isValidEmail.value == true && this.mViewModel.isValidPassword.value == true
    }

    private fun showErrorToast(errorRes: Int) {
        ToastUtils.showShort(errorRes)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.ivBack.clickNoRepeat(::onBackClick)
        mDatabind.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, deletions included, so clearing the field is validated
                // too.
                mViewModel.isValidEmail(s.toString())
            }
        })
        mDatabind.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                mViewModel.isValidPassword(s.toString())
            }

        })
        mDatabind.ivPwd.clickNoRepeat(::onPasswordToggleClick)
        mDatabind.tvContinue.clickNoRepeat(::onContinueClick)
        mDatabind.ivGp.clickNoRepeat(::onGoogleClick)
        mDatabind.ivFb.clickNoRepeat(::onFacebookClick)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onPasswordToggleClick(view: View) {
        mViewModel.togglePasswordVisible()
    }

    private fun onContinueClick(view: View) {
        // Sends the raw text as typed; no trimming happens here.
        mViewModel.onEmailLogin(
            mDatabind.etEmail.text.toString(), mDatabind.etPassword.text.toString()
        )
    }

    private fun onGoogleClick(view: View) {
        mViewModel.login(LoginMethod.google.method, this@EmailLoginActivity)
    }

    private fun onFacebookClick(view: View) {
        mViewModel.login(LoginMethod.facebook.method, this@EmailLoginActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on after super, with request code, result code and data
        // unchanged.
        this.mViewModel.handleOnActivityResult(requestCode, resultCode, data)
    }
}
