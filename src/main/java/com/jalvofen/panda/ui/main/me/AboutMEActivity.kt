/*
 * Builds an about screen that lists features and core goals as rows, each with an icon in front of
 * its text, and opens the terms and privacy pages in an outside app. initView pads the scroll view
 * with the system bar insets, fills two LinearLayouts, and sets the click listeners for back,
 * terms and privacy. Each row is made by createItemView, which gets its text from buildItemText.
 * The two link taps both end in openUrl.
 */
package com.jalvofen.panda.ui.main.me

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.databinding.ActivityAboutMeBinding

class AboutMEActivity : BaseActivity<AboutMeModel, ActivityAboutMeBinding>() {

    fun onTermsClick(view: View) {
        openTermsOfService()
    }

    fun onPrivacyClick(view: View) {
        openPrivacyPolicy()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun populateCoreItems() {
        // 创建功能项列表
        val coreItems = listOf(
            Pair(R.mipmap.ic_about_num1, R.string.provide_quick_answers),
            Pair(R.mipmap.ic_about_num2, R.string.improve_the_learning),
            Pair(R.mipmap.ic_about_num3, R.string.guide_students),
            Pair(R.mipmap.ic_about_num4, R.string.support_the_development),
        )
        coreItems.forEachIndexed { index, item ->
            val (resId, txtId) = item
            // Passing index != lastIndex gives every row except the last a bottom margin. With
            // four core items, rows 0, 1 and 2 get 16dp below them and row 3 gets none, so the
            // list has no gap after its last row.
            mDatabind.layoutCore.addView(createItemView(resId, txtId, index != coreItems.lastIndex))
        }
    }

    fun populateFeatureItems() {
        // 创建功能项列表
        val featureItems = listOf(
            Pair(R.mipmap.ic_about_num1, R.string.efficient_and_intelligent),
            Pair(R.mipmap.ic_about_num2, R.string.exclusive_interpretation),
            Pair(R.mipmap.ic_about_num3, R.string.consolidation_of_learning),
        )

        // 使用循环创建所有功能项
        featureItems.forEachIndexed { index, item ->
            val (resId, txtId) = item
            mDatabind.layoutFeatures.addView(createItemView(resId, txtId, index != featureItems.lastIndex))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.layoutScroll.applySystemBarsInsets(
            false,
            false,
            false,
            true
        )
        // Both populate calls only append to their layouts and never clear them, so calling either
        // one a second time would show every row twice.
        populateFeatureItems()
        populateCoreItems()

        mDatabind.titleView.backButton.setOnClickListener { onBackClick(it) }

        // 添加点击事件监听器
        bindLinkClickListeners()
    }

    /**
     * 创建单个功能项视图
     */
    fun createItemView(iconRes: Int, textRes: Int, isAddMargin: Boolean): TextView {
        return TextView(this).apply {

            // 设置图标和文本
            text = buildItemText(iconRes, textRes)
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, R.color.color_text_primary))
            // 设置布局参数
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Only the bottom margin is changed, so there is spacing between rows but none
                // above the first row.
                if (isAddMargin) {
                    bottomMargin = SizeUtils.dp2px(16f)
                }
            }
        }
    }

    /**
     * 构建带图标的文本
     */
    fun buildItemText(iconRes: Int, textRes: Int): SpannableString {
        val textContent = getString(textRes)
        // Two leading spaces are added on purpose. The image span covers index 0, and index 1
        // stays as a visible gap between the icon and the text.
        val spannableString = SpannableString("  $textContent")

        // 添加图标（图标位于文本开始位置）
        ContextCompat.getDrawable(this, iconRes)?.let { drawable ->
            val size = SizeUtils.dp2px(16f)
            // ImageSpan draws the drawable at its bounds, and a drawable with unset bounds has
            // zero size. Here the icon is set to a 16dp square to match the 16f text size.
            drawable.setBounds(0, 0, size, size)
            // ALIGN_BASELINE puts the bottom of the icon on the text baseline, not on the bottom
            // of the line.
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            spannableString.setSpan(
                imageSpan,
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // If getDrawable returns null, no span is set and the row shows its text after two plain
        // spaces.
        return spannableString
    }

    /**
     * 打开隐私政策页面
     */
    fun openPrivacyPolicy() {
        val url = AppUrlConfig.privacyPolicyURL
        openUrl(url)
    }

    /**
     * 打开用户协议页面
     */
    fun openTermsOfService() {
        val url = AppUrlConfig.termsOfServiceURL
        openUrl(url)
    }

    /**
     * 打开URL的通用方法
     */
    fun openUrl(url: String) {
        // If no installed app can view the URI, startActivity throws. The catch logs the URL and
        // the message, so a tap does nothing and the screen does not crash.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            LogUtils.debugInfo("FaqAreaView", "打开URL失败: $url, 错误: ${e.message}")
        }
    }

    /**
     * 绑定链接点击事件
     */
    fun bindLinkClickListeners() {
        mDatabind.tvTerms.setOnClickListener { onTermsClick(it) }
        mDatabind.tvPrivacy.setOnClickListener { onPrivacyClick(it) }
    }
}
