/*
 * A compound login button that inflates its own layout and restyles its icon, label, text color
 * and background from the login method string assigned to loginType. Clicks on the whole view are
 * routed through clickNoRepeat to onLoginClick, which receives whatever loginType holds at the
 * moment of the click, so the owner sets the type and the callback, in either order.
 */
package com.jalvofen.panda.ui.login

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ColorUtils
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.R
import com.jalvofen.panda.app.manager.LoginMethod
import com.jalvofen.panda.databinding.ViewLoginButtonBinding

class LoginButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * attachToParent is true, so the inflated children become direct content of this
     * ConstraintLayout rather than a separate root the caller must add.
     */
    private val binding = ViewLoginButtonBinding.inflate(LayoutInflater.from(context), this, true)

    var loginType: String = ""
        set(value) {
            field = value
            // A value matching none of the branches is still stored and later passed to
            // onLoginClick, but the views keep whatever the last matching value set.
            when (value) {
                LoginMethod.qrcode.method -> {
                    binding.ivLogin.setImageResource(R.drawable.ic_login_qr)
                    binding.tvLogin.setTextColor(ColorUtils.getColor(R.color.c_111111))
                    binding.tvLogin.text = context.getString(R.string.login_method_qr)
                    // The QR branch reuses the email background; only its icon and label differ.
                    setBackgroundResource(R.drawable.bg_login_email)
                }

                LoginMethod.google.method -> {
                    binding.ivLogin.setImageResource(R.mipmap.continue_with_google)
                    binding.tvLogin.setTextColor(ColorUtils.getColor(R.color.c_111111))
                    binding.tvLogin.text = context.getString(R.string.login_method_google)
                    setBackgroundResource(R.drawable.bg_login_gp)
                }

                LoginMethod.facebook.method -> {
                    binding.ivLogin.setImageResource(R.mipmap.continue_with_facebook)
                    binding.tvLogin.setTextColor(ColorUtils.getColor(R.color.c_111111))
                    binding.tvLogin.text = context.getString(R.string.login_method_facebook)
                    setBackgroundResource(R.drawable.bg_login_fb)
                }

                LoginMethod.email.method -> {
                    binding.ivLogin.setImageResource(R.mipmap.continue_with_email)
                    binding.tvLogin.setTextColor(ColorUtils.getColor(R.color.c_111111))
                    binding.tvLogin.text = context.getString(R.string.login_method_email_password)
                    setBackgroundResource(R.drawable.bg_login_email)
                }

                LoginMethod.emailLink.method -> {
                    binding.ivLogin.setImageResource(R.mipmap.continue_with_email_link)
                    binding.tvLogin.setTextColor(ColorUtils.getColor(R.color.c_111111))
                    binding.tvLogin.text = context.getString(R.string.login_method_email_link)
                    setBackgroundResource(R.drawable.bg_login_email)
                }
            }
        }

    /**
     * Defaults to a no-op, so clicks before a callback is assigned do nothing.
     */
    var onLoginClick: (String) -> Unit = {}

    init {
        // The lambda reads loginType when clicked, not when registered, so later changes to the
        // type are reported.
        clickNoRepeat {
            onLoginClick(loginType)
        }
    }
}
