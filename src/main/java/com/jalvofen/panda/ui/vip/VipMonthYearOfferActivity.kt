/*
 * Shows one discounted subscription offer, either monthly or yearly depending on the popup type
 * from VipOfferPopupManager, and lets the user buy it. initView first checks the shared
 * qsViewModel gate. It then fills the prices from the first product the page ViewModel returns,
 * starts the marketing countdown, a one-time Lottie animation and a looping button scale
 * animation, and wires the close, plans and buy buttons. Purchases run through mViewModel, whose
 * purchaseState flow drives the loading dialog, the purchasing flag and navigation to the success
 * page. fromSource and popupType are read once in initView and feed every analytics event through
 * analyticsParams, and each close in this class goes through the overridden finish.
 */
package com.jalvofen.panda.ui.vip

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.DevicePerformanceDetector
import com.jalvofen.panda.databinding.ActivityVipMonthYearOfferBinding
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.viewmodel.ProductDisplayInfo
import com.qonversion.android.sdk.dto.QonversionErrorCode
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * VIP 限时优惠页面
 *
 * 功能：
 * - 从 welcome/answer 页跳入
 * - 支持月和年订阅产品的展示和购买
 * - 倒计时显示
 */
class VipMonthYearOfferActivity :
    BaseActivity<VipMonthYearOfferViewModel, ActivityVipMonthYearOfferBinding>() {

    /**
     * Intent extra key and the source values compared against it; fromSource falls back to an
     * empty string when the extra is absent, which matches none of these values.
     */
    companion object {
        const val FROM_KEY = "from"
        const val FROM_WELCOME = "welcome"
        const val FROM_ANSWER = "answer"
        const val FROM_MAIN = "main"
        const val LOG_TAG = "VipOfferHelper"

        /**
         * 启动页面（普通 startActivity 方式）
         */
        fun start(context: Context, from: String) {
            // Plain launch: the caller gets no result callback, and the extra is the only data
            // passed in.
            val intent = Intent(context, VipMonthYearOfferActivity::class.java)
            intent.putExtra(FROM_KEY, from)
            context.startActivity(intent)
        }

        /**
         * 启动页面（使用 ActivityResultLauncher 方式）
         */
        fun start(launcher: ActivityResultLauncher<Intent>, context: Context, from: String) {
            // Builds the same intent as the plain overload but launches it through the caller's
            // registered launcher, so the caller's result callback runs when this page closes.
            val intent = Intent(context, VipMonthYearOfferActivity::class.java)
            intent.putExtra(FROM_KEY, from)
            launcher.launch(intent)
        }
    }

    /**
     * Read from the intent in initView; it decides whether closing opens MainActivity, whether the
     * popup is recorded and whether finish marks the entry animation.
     */
    private var fromSource: String = ""
    /**
     * Set by the ViewModel's startPurchase state and cleared by Error, onStop and onResume; while
     * it is set, a true vip_buy_status event does not close the page.
     */
    private var purchasing = false
    /**
     * The branches in bindPopupContent handle month and year; any other value leaves the layout's
     * default texts but still runs updatePriceContrast.
     */
    private var popupType: String = ""
    /**
     * Kept so onDestroy can cancel the infinite loop started in startBreathAnimation.
     */
    private var breathAnimator: ValueAnimator? = null

    /**
     * 构建统一的埋点参数
     * 包含：页面来源 from、结果弹窗的 type (month/year)
     */
    private fun analyticsParams(): Map<String, String> = mapOf(
        "from" to fromSource,
        "type" to popupType,
    )

    /**
     * Order matters here. fromSource must be set before the gate so an early finish still sees it,
     * and popupType must be set before recordPopupShown and bindOfferProduct, which both use it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Insets are set up before the gate check, so they are applied even when the page closes
        // at once.
        setupWindowInsets()

        fromSource = intent.getStringExtra(FROM_KEY) ?: ""

        // 统一校验：不符合展示条件时直接关闭页面
        if (!qsViewModel.shouldShowVipMonthYearOffer()) {
            LogUtils.debugInfo(LOG_TAG, "没有可用的商品数据，关闭页面")
            // This goes through the overridden finish, so a welcome or answer source still marks
            // the entry animation even though no offer was shown.
            finish()
            return
        }

        setupTitleBar()
        popupType = VipOfferPopupManager.getCurrentPopupType()

        // 记录结果弹窗显示
        // welcome 页面：仅在优惠未激活时记录
        // answer 页面：始终记录
        if (fromSource == FROM_WELCOME) {
            if (!VipOfferPopupManager.isOfferActive()) {
                recordPopupShown()
            }
        }
        else if (fromSource == FROM_ANSWER) {
            recordPopupShown()
        }


        // 启动倒计时
        qsViewModel.startMarketingCountdown()

        // 监听倒计时变化
        lifecycleScope.launch {
            // Collection runs in lifecycleScope and stops when the activity is destroyed; each
            // emission is destructured into three values written straight to the time fields.
            qsViewModel.marketingCountdown.collect { (hour, minute, second) ->
                mDatabind.tvHour.text = hour
                mDatabind.tvMinute.text = minute
                mDatabind.tvSecond.text = second
            }
        }

        // 绑定商品数据
        bindOfferProduct()

        // 播放 Lottie 动画
        playLottieOffer()

        // 启动"开始免费试用"按钮呼吸动画
        startBreathAnimation()

        // 购买按钮
        mDatabind.btnStartTrial.clickNoRepeat {
            // clickNoRepeat guards the click; the outcome arrives later through purchaseState
            // rather than as a return value.
            mViewModel.startPurchase(this, fromSource)
            FirebaseLogger.logEvent("Offer_Page_Click", analyticsParams())
        }

        // 观察购买状态
        observePurchaseState()

        //   VIEW ALL PLANS >：跳转到全部套餐页
        mDatabind.tvViewAllPlans.clickNoRepeat {
            // Opens the plan list without finishing this page, so going back from it returns here.
            VipBuyMoreAIActivity.start(this, FROM_WELCOME)
            FirebaseLogger.logEvent("Offer_Page_Plans_Click", analyticsParams())
        }

        // 监听返回键：主动关闭页面时触发
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Mirrors the title bar close in setupTitleBar: both open MainActivity for the welcome
            // source, log Offer_Page_Close and finish, so a change to one path needs the same
            // change in the other.
            override fun handleOnBackPressed() {
                // 处理返回
                if(fromSource == FROM_WELCOME){
                    MainActivity.start(this@VipMonthYearOfferActivity, 0)
                }
                // 埋点：点击 X 关闭
                FirebaseLogger.logEvent("Offer_Page_Close", analyticsParams())
                finish()
            }
        })

        // 监听购买状态变化：付费成功后自动关闭页面
        LiveEventBus.get("vip_buy_status", Boolean::class.java)
            .observe(this) { isBuy ->
                if (isBuy && !purchasing) finish()
            }
    }

    private fun setupWindowInsets() {
        // Status bar icons are dark only outside dark mode, which keeps them readable over the
        // transparent bar.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(!AppearanceManager.isDarkMode(appContext))
            .init()

        // 应用底部间距到内部根布局（兼容底部边到边）
        ViewCompat.setOnApplyWindowInsetsListener(mDatabind.layoutVipRoot) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the bottom system bar inset becomes padding on the inner root; the top, left
            // and right padding are forced to zero.
            v.setPadding(0, 0, 0, systemBars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun setupTitleBar() {
        // Swaps the back arrow for a close icon; the click handler below is the on-screen twin of
        // the back-press callback in initView.
        mDatabind.titleView.setLeftBackImage(R.mipmap.ic_message_close)
        mDatabind.titleView.setBackClickListener {
            // 如果是从 welcome 跳转过来的，关闭时需要进入主页
            if (fromSource == FROM_WELCOME) {
                MainActivity.start(this, 0)
            }
            // 埋点：点击 X 关闭
            FirebaseLogger.logEvent("Offer_Page_Close", analyticsParams())
            finish()
        }
    }

    /**
     * 绑定优惠产品数据到 UI
     * 支持月/年两种产品类型的 UI 显示
     */
    private fun bindOfferProduct() {
        // Two checks stand before any rendering: an empty list and a null first element both
        // finish the page.
        val productsForDisplay = mViewModel.getProductsForDisplay()
        if (productsForDisplay.isEmpty()) {
            LogUtils.debugInfo(LOG_TAG, "未找到营销优惠商品，可能用户已购买该优惠，降级到常规商店页")
            finish()
            return
        }
        // 更新当前产品
        val currentOfferProduct = productsForDisplay.firstOrNull()  // 取第一个产品
        // Only the first product is used; any further entries are ignored.
        if(currentOfferProduct != null){
            mViewModel.saveCurrentProduct(currentOfferProduct)
            bindPopupContent(currentOfferProduct, popupType)
            // 日志埋点：营销页显示
            FirebaseLogger.logEvent("Offer_Page", analyticsParams())
        } else{
            finish()
        }
    }

    /**
     * 格式化数字为价格字符串：去除不必要的小数位
     * e.g. 60.0 → "60", 17.99 → "17.99"
     */
    private fun formatPrice(price: Double): String {
        // Checks for a whole number through toInt. For example, 60.0 prints as 60, while 5.999
        // prints as 6.00 because %.2f rounds rather than truncates. Locale.US keeps the dot as the
        // decimal separator.
        return if (price == price.toInt().toDouble()) price.toInt().toString()
        else String.format(Locale.US, "%.2f", price)
    }

    /**
     * 更新 PriceContrastWidget 中的多模型对比数据
     * 左侧：AI 价格商品折算的月价格
     * 右侧：当前 UI 选中的交互价格（从 tvNewPrice 取值）
     */
    private fun updatePriceContrast() {
        // 隐藏 PriceContrastWidget 内部的 SAVE $X 横幅，避免重复展示
        mDatabind.priceContrastView.hideSaveBanner()

        // 构建左侧 AI 模型价格（统一使用 /Mo）
        val suffix = "/" + StringUtils.getString(R.string.denominator_mo)
        // Must run after tvNewPrice has been set, because the right-hand price is copied from that
        // view's text; bindPopupContent calls it last for that reason.
        val aiPriceProduct = qsViewModel.getAIPriceProduct()
        // Used when there is no AI price product or its price is missing or not positive; the
        // dollar sign before digits is literal text in the Kotlin template.
        var leftPrice = "$60$suffix"
        if (aiPriceProduct != null) {
            val summary = aiPriceProduct.storeDetails?.basePlanSubscriptionOfferDetails
            // The intro phase price takes priority over the base plan price when both exist.
            val rawPrice = summary?.introPhase?.price?.priceAmount
                ?: summary?.basePlan?.price?.priceAmount
            LogUtils.debugInfo(LOG_TAG, "多模型对比左侧价格：$rawPrice")
            if (rawPrice != null && rawPrice > 0.0) {
                // Divided by 12 for a monthly figure; for example, 71.99 gives 5.99916…, which
                // formatPrice shows as 6.00.
                val aiMonthlyPrice = rawPrice / 12
                val aiMonthlyPriceStr = formatPrice(aiMonthlyPrice)
                // The symbol follows the same intro-then-base order and falls back to a dollar
                // sign when neither is present.
                val symbol = summary?.introPhase?.price?.currencySymbol
                    ?: summary?.basePlan?.price?.currencySymbol
                    ?: "$"
                val aiMonthlyDisplay = "$symbol$aiMonthlyPriceStr"
                leftPrice = "$aiMonthlyDisplay$suffix"
            }
        }

        // 直接从当前 UI 的折扣价文本框读取右侧价格，保证所见即所得
        val rightPrice = mDatabind.tvNewPrice.text.toString()

        // 设置双价格数据
        mDatabind.priceContrastView.getPriceView().setLeftPrice(leftPrice)
        mDatabind.priceContrastView.getPriceView().setRightPrice(rightPrice)
        mDatabind.priceContrastView.getPriceView().setRightLogo(R.mipmap.ic_launcher_round)
    }

    /**
     * 绑定弹窗内容
     *
     * 支持：
     *   - "month" → 月产品
     *   - "year" → 年产品
     *
     * 价格数据来源：
     *   - tvOldPrice（划线原价）：从 storeDetails basePlan 价格读取
     *   - tvNewPrice（折扣价）：从当前产品读取
     *
     * 最后更新多模型价格对比
     */
    private fun bindPopupContent(product: ProductDisplayInfo, popupType: String) {
        // Both branches write the same views (tag, struck old price, time labels, new price,
        // description and button text); any other popupType writes none of them.
        when (popupType) {
            "month" -> {
                val suffix = "/" + StringUtils.getString(R.string.denominator_mo)

                // Off TAG
                mDatabind.tvOfferTag.text = StringUtils.getString(R.string.off_62)

                // 划线原价：storeDetails 中的基础价格
                val originalBase = extractBasePlanPrice(product.storeDetailsJson)
                // extractBasePlanPrice returns an empty string on a missing field or a parse
                // error, which selects the fixed fallback text.
                val oldPriceText = if (originalBase.isNotEmpty()) {
                    "$originalBase$suffix"
                } else {
                    "$12.99$suffix"
                }
                mDatabind.tvOldPrice.text = oldPriceText
                // The strike flag is ORed into the existing flags, so other paint flags stay set.
                mDatabind.tvOldPrice.paintFlags = mDatabind.tvOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // 隐藏划线原价时间
                mDatabind.tvOldPriceTime.visibility = View.GONE
                // 折扣价
                val currentPrice = if (product.displayPrice.isNotEmpty()) {
                    // displayPrice is used as given, with only the per-month suffix appended.
                    product.displayPrice + suffix
                } else {
                    "$4.99" + suffix
                }
                mDatabind.tvNewPrice.text = currentPrice
                mDatabind.tvNewPriceTime.visibility = View.GONE

                // 描述文字
                val desc = StringUtils.getString(R.string.renews_price, oldPriceText)
                // The description quotes the same text as the struck-through price.
                mDatabind.tvVipDescription.text = desc

                // 按钮文字
                mDatabind.btnStartTrial.text = StringUtils.getString(R.string.claim_my_offer)
            }
            "year" -> {
                val suffix = "/" + StringUtils.getString(R.string.denominator_mo)
                val yearSuffix = "/" + StringUtils.getString(R.string.year)

                // Off TAG
                mDatabind.tvOfferTag.text = StringUtils.getString(R.string.off_77)

                // 划线原价：月产品基础价格（从商品列表获取）
                val monthBasePlanRaw = findMonthlyStoreDetails()
                // For the year offer, the struck price comes from the monthly product rather than
                // from this product, so both prices read as per-month amounts.
                val oldPriceText = if (monthBasePlanRaw.isNotEmpty()) {
                    "$monthBasePlanRaw$suffix"
                } else {
                    "$2.99$suffix"
                }
                mDatabind.tvOldPrice.text = oldPriceText
                mDatabind.tvOldPrice.paintFlags = mDatabind.tvOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // 划线原价时间：展示
                mDatabind.tvOldPriceTime.visibility = View.VISIBLE

                // 折扣价：年产品折算的月价格
                val yearMonthlyPrice = calculateAnnualMonthlyPrice(product)
                // For example, a yearly priceAmount of 35.99 becomes $2.99 here, after
                // calculateAnnualMonthlyPrice floors it.
                val currentPrice = if (yearMonthlyPrice.isNotEmpty()) {
                    "$yearMonthlyPrice$suffix"
                } else {
                    "$2.99$suffix"
                }
                mDatabind.tvNewPrice.text = currentPrice
                mDatabind.tvNewPriceTime.visibility = View.VISIBLE

                // 描述文字：$35.99/year
                val yearPrice = if (product.displayPrice.isNotEmpty()) {
                    // The description shows the full yearly displayPrice, while tvNewPrice shows
                    // the per-month share.
                    product.displayPrice + yearSuffix
                } else {
                    "$35.99" + yearSuffix
                }
                val desc = StringUtils.getString(R.string.renews_price, yearPrice)
                mDatabind.tvVipDescription.text = desc

                // 按钮文字
                mDatabind.btnStartTrial.text = StringUtils.getString(R.string.start_3_day_free_trial)
            }
        }

        // 更新多模型价格对比
        updatePriceContrast()
    }


    /**
     * 从商品数据中获取月产品（basePlanID = "8000005"）的基础价格
     */
    private fun findMonthlyStoreDetails(): String {
        // 优先从云端动态数据获取月产品
        val cloudProduct = qsViewModel.availableProducts.find { it.basePlanID == "8000005" }
        // Cloud products are searched first. Their storeDetails object is serialized back to JSON,
        // so the same extractBasePlanPrice walk serves both sources.
        if(cloudProduct != null){
            val json = GsonUtils.toJson(cloudProduct.storeDetails)
            val price = extractBasePlanPrice(json)
            // An empty price falls through to the local list instead of returning.
            if (price.isNotEmpty()) return price
        }

        // 降级到本地产品数据（同样使用 basePlanID = "8000005" 匹配月产品）
        val localProduct = qsViewModel.localAvailableProducts.find { it.basePlanID == "8000005" }
        if(localProduct != null){
            // Local products already carry storeDetailsJson as a string, so no serialization is
            // needed.
            val price = extractBasePlanPrice(localProduct.storeDetailsJson)
            if (price.isNotEmpty()) return price
        }

        // Callers treat the empty string as the signal to use their own fallback text.
        return ""  // 无法提取月产品原价
    }

    /**
     * 从 storeDetails basePlanSubscriptionOfferDetails.basePlan.price.formattedPrice 中提取原价
     */
    private fun extractBasePlanPrice(storeDetailsJson: String?): String {
        // Null and empty input return early without calling Gson.
        if (storeDetailsJson.isNullOrEmpty()) return ""

        return try {
            // Gson's untyped map parsing yields nested maps for JSON objects, so each level is
            // cast back to Map before the next key lookup.
            val rootMap: Map<String, Any>? = GsonUtils.fromJson(
                storeDetailsJson,
                object : TypeToken<Map<String, Any>>() {}.type,
            )
            // Any missing key, or a level that is not a map or not a string, ends the chain in
            // null, which becomes the empty string.
            rootMap?.get("basePlanSubscriptionOfferDetails")
                ?.let { it as? Map<*, *> }
                ?.get("basePlan")
                ?.let { it as? Map<*, *> }
                ?.get("price")
                ?.let { it as? Map<*, *> }
                ?.get("formattedPrice") as? String ?: ""
        } catch (e: Exception) {
            // Malformed JSON also yields an empty string, so callers cannot tell a parse error
            // from a missing field.
            LogUtils.debugInfo(LOG_TAG, "提取基础价格异常: ${e.message}")
            e.printStackTrace()
            ""
        }
    }

    /**
     * 从年产品计算月平均价格（price / 12）
     */
    private fun calculateAnnualMonthlyPrice(annualProduct: ProductDisplayInfo): String {
        // priceAmount is used first; displayPrice is parsed only when priceAmount is zero or
        // negative.
        return try {
            val price = annualProduct.priceAmount
            if (price > 0) {
                val monthlyPrice = price / 12.0
                // An empty currency symbol falls back to a dollar sign.
                val currencySymbol = annualProduct.currencySymbol.ifEmpty { "$" }
                // 向下舍入到两位小数（floor）
                val truncated = (Math.floor(monthlyPrice * 100) / 100.0)
                // Flooring before formatting stops %.2f from rounding up. For example, 35.99 / 12
                // = 2.99916…, which floors to 2.99 and shows as $2.99 instead of $3.00.
                String.format(Locale.US, "%s%.2f", currencySymbol, truncated)
            } else {
                val displayPrice = annualProduct.displayPrice
                if (displayPrice.isNotEmpty()) {
                    // Takes the first run of digits with an optional decimal part; for example,
                    // "$35.99" gives 35.99 and then a monthly 2.99.
                    val numStr = Regex("(\\d+\\.?\\d*)").find(displayPrice)?.value
                    val parsed = numStr?.toDoubleOrNull()
                    if (parsed != null && parsed > 0) {
                        val monthlyPrice = parsed / 12.0
                        // On this path the only symbol kept is a dollar sign; any other symbol is
                        // dropped and the number is shown bare.
                        val symbol = if (displayPrice.contains("$")) "$" else ""
                        val truncated = (Math.floor(monthlyPrice * 100) / 100.0)
                        String.format(Locale.US, "%s%.2f", symbol, truncated)
                    } else {
                        ""
                    }
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(LOG_TAG, "计算年包月价格异常: ${e.message}")
            e.printStackTrace()
            ""
        }
    }

    /**
     *  播放 Lottie 动画
     * - 使用 repeatCount = 0 只播放一次
     * - 监听 onAnimationEnd 事件，动画结束后隐藏并记录已播放
     * - 使用偏好设置记录是否已播放过（使用 Preferences.getPreference API）
     */
    private fun playLottieOffer() {
        // 使用 Preferences.getPreference 获取偏好设置实例
        val sharedPreferences = Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData")

        //   检查用户是否已经看过动画
        if (sharedPreferences.getString("vip_offer_lottie_shown", "") == "true") {
            // The shown flag is stored as the string "true" in the billingData preference; any
            // other value, including the empty default, lets the animation play.
            mDatabind.lottieOffer.visibility = View.GONE
            LogUtils.debugInfo(LOG_TAG, "用户已看过 Lottie 动画，跳过播放")
            return
        }
        // 低端设备：直接隐藏动画
        if (DevicePerformanceDetector.isLowEndDevice()) {
            // Skipping on a low-end device does not set the flag, so this check repeats on every
            // visit.
            mDatabind.lottieOffer.visibility = View.GONE
            LogUtils.debugInfo(LOG_TAG, "低端设备，隐藏 Lottie 动画")
            return
        }
        try {
            // 设置 Lottie 动画
            mDatabind.lottieOffer.setAnimation("lottie/vip_offer.json")

            // 播放一次后停住
            mDatabind.lottieOffer.repeatCount = 0  // 播放一次

            // 监听动画播放完成事件
            mDatabind.lottieOffer.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.debugInfo(LOG_TAG, "Lottie 动画开始播放")
                }

                override fun onAnimationEnd(animation: Animator) {
                    //   动画播放完成后，隐藏 Lottie 动画并记录已看过
                    mDatabind.lottieOffer.visibility = View.GONE
                    // The flag is written only here, so a cancelled or interrupted play shows
                    // again on the next visit.
                    sharedPreferences.putString("vip_offer_lottie_shown", "true")
                    LogUtils.debugInfo(LOG_TAG, "Lottie 动画播放完成，已隐藏并标记")
                }

                override fun onAnimationCancel(animation: Animator) {
                    LogUtils.debugInfo(LOG_TAG, "Lottie 动画被取消")
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })

            // 在布局完成后才开始播放动画
            mDatabind.layoutVipRoot.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    // The listener removes itself on the first layout pass, so playAnimation is
                    // called only once per page instance.
                    override fun onGlobalLayout() {
                        // 移除监听，避免重复调用
                        mDatabind.layoutVipRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // 启动动画
                        mDatabind.lottieOffer.playAnimation()
                        LogUtils.debugInfo(LOG_TAG, "页面布局完成，开始播放 Lottie 动画")
                    }
                }
            )
        } catch (e: Exception) {
            LogUtils.debugInfo(LOG_TAG, "设置 Lottie 动画失败: ${e.message}")
            e.printStackTrace()
            // 如果设置失败，也要隐藏动画，避免显示空白占位
            mDatabind.lottieOffer.visibility = View.GONE
        }
    }

    /**
     * 记录营销弹窗已展示
     */
    private fun recordPopupShown() {
        // Uses popupType, so it must run after initView has read that value.
        VipOfferPopupManager.recordPopupShown(popupType)
        LogUtils.debugInfo(LOG_TAG, "记录营销弹窗显示，类型：$popupType，来源：$fromSource")
    }

    /**
     * 重写 finish()，标记需要播放入口动画
     */
    override fun finish() {
        // 如果是从 welcome 或 answer 页进入的营销页，
        // 标记需要播放入口动画。
        if (fromSource == FROM_WELCOME || fromSource == FROM_ANSWER) {
            // Reached by every close in this class, including the early finishes in initView and
            // bindOfferProduct and the finish after a successful purchase.
            VipOfferPopupManager.markShouldPlayEntryAnimation()
            LogUtils.debugInfo(LOG_TAG, "标记需要播放营销入口动画")
        }
        super.finish()
    }

    /**
     * 启动"开始免费试用"按钮呼吸动画
     * 轻微忽大忽小，引导用户注意点击操作
     */
    private fun startBreathAnimation() {
        // Scale goes from 1.0 to 0.9 and back; with REVERSE and a 1000 ms duration, one full
        // shrink-and-grow cycle takes two seconds.
        breathAnimator = ValueAnimator.ofFloat(1.0f, 0.9f).apply {
            duration = 1000  // 动画时长1秒
            repeatCount = ValueAnimator.INFINITE  // 无限循环
            repeatMode = ValueAnimator.REVERSE  // 来回播放
            addUpdateListener { animation ->
                val scale = animation.animatedValue as Float
                // Both axes get the same value, so the button keeps its proportions.
                mDatabind.btnStartTrial.scaleX = scale
                mDatabind.btnStartTrial.scaleY = scale
            }
            start()
        }
        LogUtils.debugInfo(LOG_TAG, "按钮呼吸动画已启动")
    }

    /**
     * Activity 销毁时清理动画
     */
    override fun onDestroy() {
        super.onDestroy()
        // An infinite animator keeps sending updates to the button until it is cancelled.
        breathAnimator?.cancel()
        breathAnimator = null
    }

    /**
     * 监听按键按下
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key event is logged and passed on unchanged; the return value is whatever the
        // superclass decides.
        LogUtils.debugInfo(LOG_TAG, "onKeyDown 调用")
        // Returning to the main page on back is handled by the back-pressed callback.
        return super.onKeyDown(keyCode, event)
    }


    /**
     * 恢复时若处于购买中则显示 Loading，并重置购买标志
     */
    override fun onResume() {
        super.onResume()
        // Because onStop also clears the flag, the loading dialog appears here only when the page
        // was paused without being stopped during a purchase.
        if (purchasing) {
            showLoading(StringUtils.getString(R.string.request_loading))
            purchasing = false
        }
    }

    /**
     * 停止时重置购买标志
     */
    override fun onStop() {
        super.onStop()
        //   页面不可见时重置购买状态
        purchasing = false
    }

    /**
     * Each state maps to one UI reaction; startPurchase only sets the purchasing flag and shows
     * nothing.
     */
    private fun observePurchaseState() {
        // 保存 Activity 引用
        val activity = this@VipMonthYearOfferActivity
        activity.lifecycleScope.launch {
            mViewModel.purchaseState.collect { state ->
                when (state) {
                    is VipMonthYearOfferViewModel.PurchaseState.Idle -> {
                        // 空闲状态，不处理
                    }

                    is VipMonthYearOfferViewModel.PurchaseState.startPurchase -> {
                        // 开始购买
                        activity.purchasing = true
                    }

                    is VipMonthYearOfferViewModel.PurchaseState.Loading -> {
                        // 显示加载状态
                        activity.showLoading(StringUtils.getString(R.string.request_loading))
                    }

                    is VipMonthYearOfferViewModel.PurchaseState.Success -> {
                        activity.dismissLoading()
                        // 购买成功，跳转到 VipBuySuccessActivity
                        VipBuySuccessActivity.start(activity, fromSource)
                        // finish marks the entry animation for welcome and answer sources; the
                        // analytics call below still runs because finish does not stop this block.
                        activity.finish()
                        //   埋点：购买成功
                        FirebaseLogger.logEvent("Offer_Page_Sub_Success", analyticsParams())
                    }

                    is VipMonthYearOfferViewModel.PurchaseState.Error -> {
                        // 购买失败，关闭加载并重置购买状态
                        activity.dismissLoading()
                        // Clearing the flag lets a later true vip_buy_status event close the page.
                        activity.purchasing = false

                        // 取消购买时不提示；其他错误提示购买失败
                        if (state.errorCode != QonversionErrorCode.PurchaseCanceled) {
                            // A user cancel is silent; every other error code shows the long
                            // failure toast.
                            ToastUtils.showLong(R.string.purchase_failed)
                        }
                    }

                    is VipMonthYearOfferViewModel.PurchaseState.ProductNotFound -> {
                        // 产品未找到
                        activity.dismissLoading()
                        // Shows a short retry toast and keeps the page open.
                        ToastUtils.showShort(R.string.try_again)
                    }
                }
            }
        }
    }
}
