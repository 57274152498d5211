/*
 * Shows a subscription purchase screen: it loads products through the shared qsViewModel, fills
 * three plan rows with total and per-month prices, tracks which product, offer and month count the
 * user picked, and starts the purchase while logging analytics events. initView reads the intent
 * extras, registers a LoadSir retry and calls queryProducts. On success, setupViews binds the
 * title bar, prices, row clicks and buy button, then initLayoutMetrics posts adjustLayoutMargins
 * to run once views are measured. The selected* fields are written by selectPlan and the row
 * handlers and read by the buy button, which also reads the price snapshot in priceByBasePlan.
 * purchasePending is set after a purchase starts, becomes a loading dialog on the next onResume,
 * and is cleared by onStop or a failed purchase.
 */
package com.jalvofen.panda.ui.vip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.shape.layout.ShapeLinearLayout
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.libbaseimpl.ext.showError
import com.jalvofen.libbaseimpl.ext.showLoading
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.databinding.ActivityVipBuyBinding
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.user.manager.UserManager
import com.qonversion.android.sdk.dto.QonversionErrorCode
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.dto.products.QProductOfferDetails
import com.qonversion.android.sdk.dto.products.QSubscriptionPeriod

/**
 * The companion start() does not launch this class; callers reach it only through an explicit
 * intent carrying FROM_KEY and IS_US.
 */
class VipBuyActivity : BaseActivity<VipBuyViewModel, ActivityVipBuyBinding>() {

    private var screenHeight = 0

    private var selectedProduct: QProduct? = null // 记录当前选择的是哪个商品
    private var selectedOffer: QProductOfferDetails? = null // 记录Offer信息
    /**
     * Set either by the default selection in loadProductPlans or by a row tap; while it is null
     * the buy button ignores taps.
     */
    private var selectedMonths: Int? = null // 月数：1,3,12
    private var isUsRegion = false // 是否美区

    /**
     * Switches the page between the loading, success and error states; its retry callback runs
     * queryProducts again.
     */
    var loadService: LoadService<*>? = null

    /**
     * True from the moment a purchase is launched until the activity resumes, stops, or the
     * purchase fails.
     */
    private var purchasePending = false

    /**
     * Holds one entry per loaded product, in the same order; an entry is null when no target offer
     * was found. The row handlers look entries up by basePlanId.
     */
    private val offerDetailsList = mutableListOf<QProductOfferDetails?>()
    private val productList = mutableListOf<QProduct>()
    /**
     * Maps a basePlanID to its price amount and ISO currency code, for example "8000005" to (9.99,
     * "USD"). The buy button reads it to pass price data into the purchase call.
     */
    private val priceByBasePlan = mutableMapOf<String, Pair<Double, String>>()
    /**
     * Source page from the intent, or "" when absent; it decides onboarding behaviour and is sent
     * with every analytics event.
     */
    private var fromPage = ""

    companion object {
        /**
         * Delegates to VipBuyMoreAIActivity.start with the same arguments, so this entry point
         * opens that screen, not this one.
         */
        fun start(context: Context, from: String, isUS: Boolean = false) {
            VipBuyMoreAIActivity.start(context, from, isUS)
        }

        const val LOG_TAG = "vipBuy"

        // 来源页面常量值
        const val FROM_HOME = "home"
        const val FROM_OCR = "ocr" // 规则提问页
        const val FROM_MY = "my" // 个人中心页
        const val FROM_OCR_MULTIPLE_LIMIT = "ocr_multiple_limit" // ocr多题限制
        const val FROM_OCR_MODEL_LIST = "model_list" // 模型列表
        const val FROM_ANSWER = "answerpage" // 结果页
        const val FROM_ASK_PAGE_ASK = "ask_page_ask" // 问一问页
        const val FROM_ONBOARDING = "onBoarding" // 引导页
        const val FROM_ANSWER_ASK = "answer_ask" // 答案页 ask
        const val FROM_ANSWER_STEP = "answer_step" // 答案页 步骤
        const val FROM_ANSWER_SIMPLIFY = "answer_simplify" // 答案页 简化
        const val FROM_ANSWER_MORE_DETAIL = "answer_more_detail" // 答案页 更多详情
        const val FROM_ANSWER_BLUR = "answer_blur" // 答案页 模糊
        const val FROM_ANSWER_SWITCH_MODEL = "switch_model" // 答案页 切换模型
        const val FROM_ANSWER_DIALOG_SWITCH_MODEL = "dialog_switch_model" // 答案页 对话框 切换模型
        /**
         * Intent extra keys that initView reads.
         */
        const val FROM_KEY = "from"
        const val IS_US = "isUS"
    }

    // 设置状态栏
    private fun setupStatusBar() {
        // Uses dark status-bar icons only when the app is not in dark mode, so the icons contrast
        // with the background.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(!AppearanceManager.isDarkMode(appContext))
            .init()
    }

    /**
     * The "no thanks" action appears only for onboarding outside the US region. In both the "no
     * thanks" and back paths, onboarding visitors get MainActivity started before this screen
     * finishes, so they land on the main screen.
     */
    private fun initTitleBar() {
        // 引导页进来，并且不是美区
        if (fromPage == FROM_ONBOARDING && !isUsRegion) {
            mDatabind.titleView.setRightTextVisible(View.VISIBLE)
            mDatabind.titleView.setRightText(StringUtils.getString(R.string.no_thanks))
            mDatabind.titleView.setRightClickListener {
                MainActivity.start(this, 0)
                finish()
            }
        }
        mDatabind.titleView.setBackClickListener {
            if (fromPage == FROM_ONBOARDING) {
                MainActivity.start(this, 0)
            }
            finish()
        }
    }

    fun setBottomButtonMargin(margin: Int) {
        // The safe cast yields null when the parent does not use margin params; reassigning
        // layoutParams requests a new layout pass.
        val layoutParams = mDatabind.bottomButtonArea.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.bottomMargin = margin
        mDatabind.bottomButtonArea.layoutParams = layoutParams
    }

    fun setFaqMargin(margin: Int) {
        val layoutParams = mDatabind.viewFAQ.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = margin
        mDatabind.viewFAQ.layoutParams = layoutParams
    }

    private fun setPlanModuleMargin(margin: Int) {
        val layoutParams = mDatabind.layoutPlanModule.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = margin
        mDatabind.layoutPlanModule.layoutParams = layoutParams
    }

    private fun setTopInfoMargin(margin: Int) {
        val layoutParams = mDatabind.topInfoArea.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = margin
        mDatabind.topInfoArea.layoutParams = layoutParams
    }

    /**
     * Shares the placeholder's measured height between the top info block, the plan module and the
     * bottom button. It needs real heights, so it must run after layout. The code picks one of
     * three cases, depending on how much fits.
     */
    private fun adjustLayoutMargins() {
        val topInfoHeight = mDatabind.topInfoArea.height
        val planModuleHeight = mDatabind.layoutPlanModule.height

        // 1. 可调间距 最小值
        val minArrageSpacing = ConvertUtils.dp2px(21f)

        // 2. 底部按钮间距
        val bottomMarginArea = mDatabind.bottomButtonArea.layoutParams as ViewGroup.MarginLayoutParams
        val bottomMargin = bottomMarginArea.bottomMargin

        // 3. 可用空间 = 占位区高度 - 最小间距
        val placeholderHeight = mDatabind.placeholderView.height
        // Example: placeholder 1000px, and 21dp equals 63px at 3x density, so availableSpace is
        // 937.
        val availableSpace = placeholderHeight - minArrageSpacing

        // 4. 是否完整显示
        val maxLayoutHeight = topInfoHeight + planModuleHeight
        // Case 1, everything fits. With topInfo 300 and planModule 500, the total is 800, which is
        // at most 937, so each gap is (937-800)/2 = 68 (integer division).
        if (availableSpace >= maxLayoutHeight) {
            // 显示icon
            mDatabind.ivTopIcon.visibility = View.VISIBLE
            // 5. 计算间距配比
            val arrageSpacing = (availableSpace - maxLayoutHeight) / 2
            setTopInfoMargin(arrageSpacing)
            setPlanModuleMargin(arrageSpacing)
        } else {
            // 不显示icon
            mDatabind.ivTopIcon.visibility = View.GONE
            // 再次统计标题和会员模块高度
            val titleAndPlanModuleHeight =
                topInfoHeight - mDatabind.ivTopIcon.height + planModuleHeight
            // With 880 at most 937, the gap is (937-880)/2 = 28. Since 28 < 63, it becomes 28+21 =
            // 49. With bottomMargin 90, 49 < 90, so it becomes 49+30 = 79, and that is also set as
            // the new bottom margin.
            if (availableSpace >= titleAndPlanModuleHeight) {
                // 优先保证标题和会员模块完整显示，ivTopIcon可压缩
                // 计算剩余空间
                var arrageSpacing =
                    (availableSpace - titleAndPlanModuleHeight) / 2
                // 间距过小时补一些
                if (arrageSpacing < minArrageSpacing) {
                    arrageSpacing += minArrageSpacing / 3
                }
                // 底部按钮
                if (arrageSpacing < bottomMargin) {
                    arrageSpacing += bottomMargin / 3
                    setBottomButtonMargin(arrageSpacing)
                }

                setTopInfoMargin(arrageSpacing)
                setPlanModuleMargin(arrageSpacing)

                // The FAQ top margin is the minimum spacing plus 20 raw pixels, not 20dp.
                setFaqMargin(minArrageSpacing + 20)

            } else {
                // Case 3, even without the icon nothing fits. Every gap, including the bottom
                // button's, becomes a third of minimum plus bottom margin, for example (63+90)/3 =
                // 51.
                val arrageSpacing =
                    (minArrageSpacing + bottomMargin) / 3
                setTopInfoMargin(arrageSpacing)
                setPlanModuleMargin(arrageSpacing)
                // 底部按钮
                setBottomButtonMargin(arrageSpacing)
            }
        }

        // The root becomes visible only after the margins are set, so the user never sees the
        // unadjusted layout.
        mDatabind.layoutVipRoot.visibility = View.VISIBLE
    }

    private fun initLayoutMetrics() {
        // 获取屏幕高度
        screenHeight = resources.displayMetrics.heightPixels
        // Posting defers the measurement until after the current layout pass, when the heights
        // read in adjustLayoutMargins are no longer zero.
        mDatabind.titleView.post {
            adjustLayoutMargins()
        }
    }

    private fun formatPrice(number: Double): String {
        // Uses the default locale, so 3.3333 becomes "3.33", or "3,33" in locales with a comma
        // decimal separator.
        return String.format("%.2f", number)
    }

    /**
     * Builds the event parameters, using "" for a missing id. planId comes from selectedMonths: 3
     * and 1 map directly. Any other value, including 12 or null, maps to the 12-month labels, and
     * the trial label is used when the selected offer has a trial. Example: months 12 with a trial
     * offer gives "12monthFreeTrial".
     */
    private fun buildAnalyticsParams(baseId: String?, offerId: String?): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["baseId"] = baseId ?: ""
        params["offerId"] = offerId ?: ""
        val planId = when {
            selectedMonths == 3 -> "3month"
            selectedMonths == 1 -> "1month"
            selectedOffer?.hasTrial == true -> "12monthFreeTrial"
            else -> "12month"
        }
        params["planId"] = planId
        params["from"] = fromPage
        return params
    }

    @SuppressLint("SetTextI18n")
    private fun loadProductPlans() {
        // An empty product cache here means the query reported success with no products, so the
        // user is told to retry.
        if (qsViewModel.availableProducts.isEmpty()) {
            ToastUtils.showShort(StringUtils.getString(R.string.try_again))
            finish()
        }
        // productList is cleared before refilling, so a second successful query replaces the
        // products instead of appending.
        productList.clear()
        productList.addAll(qsViewModel.availableProducts)
        val denominatorMo = "/" + StringUtils.getString(R.string.denominator_mo)
        productList.forEach { product ->
            val targetOffer = qsViewModel.findTargetOffer(product)

            offerDetailsList.add(targetOffer)

            LogUtils.debugInfo(
                LOG_TAG,
                "当前选中的订阅产品 offerId:${targetOffer?.offerId},trialPhase:${targetOffer?.trialPhase?.price?.priceAmount},introPhase:${targetOffer?.introPhase?.price?.priceAmount}"
            )
            val trialPeriod = targetOffer?.hasTrial
            // For symbol, currency code, formatted price and amount, the intro-phase price comes
            // first, then the base plan price. Only formattedPrice has a further fallback,
            // prettyPrice.
            val currencySymbol =
                targetOffer?.introPhase?.price?.currencySymbol ?: targetOffer?.basePlan?.price?.currencySymbol
                ?: ""
            val priceCurrencyCode =
                targetOffer?.introPhase?.price?.priceCurrencyCode ?: (targetOffer?.basePlan?.price?.priceCurrencyCode
                    ?: "")
            val formattedPrice =
                targetOffer?.introPhase?.price?.formattedPrice ?: targetOffer?.basePlan?.price?.formattedPrice
                ?: product.prettyPrice
            val priceAmount = targetOffer?.introPhase?.price?.priceAmount
                ?: (targetOffer?.basePlan?.price?.priceAmount)

            // This block only writes debug logs of every offer and pricing phase; it does not
            // affect the UI.
            val productDetails = product.storeDetails
            if (productDetails != null) {
                productDetails.subscriptionOfferDetails?.forEach { offer ->
                    LogUtils.debugInfo(
                        LOG_TAG,
                        "遍历所有的优惠,basePlanId:${product.basePlanID},offerId:${offer.offerId},trialPhase:${offer.trialPhase?.price?.priceAmount},introPhase:${offer.introPhase?.price?.priceAmount}"
                    )
                    offer.pricingPhases.forEach { pricingPhase ->
                        LogUtils.debugInfo(
                            LOG_TAG,
                            "-----|获取当前优惠中所有的价格:${pricingPhase.price.priceAmount}"
                        )
                    }
                }
            }


            // Converts the period to months: a 1-year period becomes 12. Other units use unitCount
            // as is.
            var subscriptionPeriodMonth = product.subscriptionPeriod?.unitCount
            if (product.subscriptionPeriod?.unit == QSubscriptionPeriod.Unit.Year && subscriptionPeriodMonth != null) {
                subscriptionPeriodMonth *= 12
            }

            // A row is filled only when both an amount and a formatted price exist. The per-month
            // price is the amount divided by the months, for example 59.99/12 = 4.999, shown as
            // "5.00". A missing period divides by 1.
            if (priceAmount != null && formattedPrice != null) {
                val moRealPrice =
                    formatPrice(priceAmount / (subscriptionPeriodMonth ?: 1))
                // "8000005" fills the plan1 views and "8000006" the plan3 views. Every other
                // basePlanID fills the plan12 views and also becomes the default selection, so the
                // buy button works without any tap.
                when (product.basePlanID) {
                    "8000005" -> {
                        mDatabind.tvPlan1Unit.text = subscriptionPeriodMonth.toString()
                        mDatabind.tvPlan1Price.text = formattedPrice
                        mDatabind.tvPlan1MothPrice.text =
                            currencySymbol + moRealPrice + denominatorMo
                    }

                    "8000006" -> {
                        mDatabind.tvPlan3Unit.text = subscriptionPeriodMonth.toString()
                        mDatabind.tvPlan3Price.text = formattedPrice
                        mDatabind.tvPlan3MothPrice.text =
                            currencySymbol + moRealPrice + denominatorMo
                    }

                    else -> {
                        mDatabind.tvPlan12Unit.text = subscriptionPeriodMonth.toString()
                        mDatabind.tvPlan12Price.text = formattedPrice
                        mDatabind.tvPlan12MothPrice.text =
                            currencySymbol + moRealPrice + denominatorMo
                        selectPlan("8000018", targetOffer, product)
                        updateTrialButtonText(trialPeriod == true)
                        updateFreeTrialBadges("8000018", trialPeriod == true)
                        selectedMonths = subscriptionPeriodMonth
                    }
                }

                // Saves the amount and currency that purchase() later receives for this base plan.
                product.basePlanID?.let { basePlanId ->
                    priceByBasePlan[basePlanId] = priceAmount to priceCurrencyCode
                }
            }
        }

        // Applied after the texts are set, because the gradient width depends on the text length.
        applyGradientText(mDatabind.tv12MothFree)
        applyGradientText(mDatabind.tv3MothFree)
        applyGradientText(mDatabind.tv1MothFree)
    }

    /**
     * The loading state is shown only when the cache is empty. On success, setupViews rebinds
     * every listener, so a retry after success binds them again.
     */
    private fun queryProducts() {
        if (qsViewModel.availableProducts.isEmpty()) {
            loadService?.showLoading(StringUtils.getString(R.string.request_loading))
        }
        qsViewModel.queryInAppPurchases({ _ ->
            mDatabind.layoutPlanModule.post {
                loadService?.showSuccess()
            }
            setupViews()
            initLayoutMetrics()
        }, { error ->
            if (error.code == QonversionErrorCode.PlayStoreError) {
                ToastUtils.showLong(R.string.play_store_error_msg)
            } else {
                ToastUtils.showLong(R.string.try_again)
            }
            mDatabind.layoutPlanModule.post {
                loadService?.showError(StringUtils.getString(R.string.try_again))
            }
            FirebaseLogger.logEvent(
                "Google_Play_Query_Fail", mapOf(
                    "error" to error.description
                )
            )
        })
    }

    /**
     * "8000018" highlights plan12Months and "8000006" highlights plan6Month. Any other id, null
     * included, highlights plan1Month. The method stores the product and offer but never
     * selectedMonths, which each caller sets itself.
     */
    private fun selectPlan(
        planIndex: String?,
        offerDetails: QProductOfferDetails?,
        product: QProduct?,
    ) {
        when (planIndex) {
            "8000018" -> {
                highlightPlanLayout(mDatabind.plan12Months)
                unhighlightPlanLayout(mDatabind.plan6Month)
                unhighlightPlanLayout(mDatabind.plan1Month)
            }

            "8000006" -> {
                unhighlightPlanLayout(mDatabind.plan12Months)
                highlightPlanLayout(mDatabind.plan6Month)
                unhighlightPlanLayout(mDatabind.plan1Month)
            }

            else -> {
                unhighlightPlanLayout(mDatabind.plan12Months)
                unhighlightPlanLayout(mDatabind.plan6Month)
                highlightPlanLayout(mDatabind.plan1Month)
            }
        }
        LogUtils.debugInfo(LOG_TAG, "选择计划: $planIndex")
        selectedProduct = product
        selectedOffer = offerDetails
    }

    // 更新优惠标签的显示状态
    fun updateFreeTrialBadges(id: String?, isTrialPeriod: Boolean) {
        // Shows at most one badge. An id other than "8000005" or "8000006" shows the tv12MothFree
        // badge, and no trial hides all three.
        if (isTrialPeriod) {
            if (id == "8000005") {
                // 如果是1个月的计划
                mDatabind.tv12MothFree.visibility = View.GONE
                mDatabind.tv3MothFree.visibility = View.GONE
                mDatabind.tv1MothFree.visibility = View.VISIBLE
            } else if (id == "8000006") {
                // 如果是3个月的计划
                mDatabind.tv12MothFree.visibility = View.GONE
                mDatabind.tv3MothFree.visibility = View.VISIBLE
                mDatabind.tv1MothFree.visibility = View.GONE
            } else {
                // 默认是12个月的计划
                mDatabind.tv12MothFree.visibility = View.VISIBLE
                mDatabind.tv3MothFree.visibility = View.GONE
                mDatabind.tv1MothFree.visibility = View.GONE
            }
        } else {
            // 如果没有试用，隐藏所有标签
            mDatabind.tv12MothFree.visibility = View.GONE
            mDatabind.tv3MothFree.visibility = View.GONE
            mDatabind.tv1MothFree.visibility = View.GONE
        }
    }

    // 高亮显示选中的计划布局
    private fun highlightPlanLayout(layout: ShapeLinearLayout) {
        // intoBackground rebuilds the background drawable so the new stroke colour takes effect.
        layout.shapeDrawableBuilder.apply {
            this.setStrokeColor(Color.parseColor("#ffd725")) // 设置为金色描边
        }.intoBackground()
    }

    // 取消高亮显示
    private fun unhighlightPlanLayout(layout: ShapeLinearLayout) {
        layout.shapeDrawableBuilder.apply {
            this.setStrokeColor(ContextCompat.getColor(this@VipBuyActivity, R.color.asset_bar)) // 恢复默认描边颜色
        }.intoBackground()
    }


    /**
     * Estimates the text width as textSize times the character count, for example 36px × 10 =
     * 360px. CLAMP keeps the end colour beyond that width.
     */
    private fun applyGradientText(textView: TextView) {
        val paint = textView.paint
        val width = paint.textSize * textView.text.length
        val shader = LinearGradient(
            0f, 0f, width, 0f,
            Color.parseColor("#FF7700"), // 起点颜色
            Color.parseColor("#FF0D00"), // 终点颜色
            Shader.TileMode.CLAMP
        )
        textView.paint.shader = shader
        textView.invalidate()
    }

    // 更新试用按钮文本
    fun updateTrialButtonText(isTrialPeriod: Boolean) {
        // The label and description follow the trial flag of the selected offer.
        if (isTrialPeriod) {
            mDatabind.btnStartTrial.text = StringUtils.getString(R.string.start_3_day_free_trial)
            mDatabind.tvVipDescription.text = StringUtils.getString(R.string.no_payment_now_cancel_anytime)
        } else {
            mDatabind.btnStartTrial.text = StringUtils.getString(R.string.continue_text)
            mDatabind.tvVipDescription.text = StringUtils.getString(R.string.cancel_anytime)
        }
    }

    /**
     * Each row finds the first product and offer whose basePlanId matches. If nothing matches,
     * selectedProduct becomes null and the buy button ignores taps.
     */
    private fun bindPlanClicks() {
        mDatabind.plan12Months.clickNoRepeat {
            val yearlyProduct = productList.find { it.basePlanID == "8000018" }
            val targetOffer = offerDetailsList.find { it?.basePlanId == "8000018" }
            selectPlan("8000018", targetOffer, yearlyProduct)

            val freeTrial = targetOffer?.hasTrial
            updateFreeTrialBadges("8000018", freeTrial == true)
            updateTrialButtonText(freeTrial == true)

            // A 1-year period is stored as 12 months; any other unit keeps unitCount as is.
            var subscriptionPeriodMonth = yearlyProduct?.subscriptionPeriod?.unitCount
            val unit = yearlyProduct?.subscriptionPeriod?.unit
            selectedMonths = subscriptionPeriodMonth
            if (unit == QSubscriptionPeriod.Unit.Year && subscriptionPeriodMonth != null) {
                subscriptionPeriodMonth *= 12
                selectedMonths = subscriptionPeriodMonth
            }

        }

        mDatabind.plan6Month.clickNoRepeat {
            val simesterProduct = productList.find { it.basePlanID == "8000006" }
            val targetOffer = offerDetailsList.find { it?.basePlanId == "8000006" }
            selectPlan("8000006", targetOffer, simesterProduct)

            val freeTrial = targetOffer?.hasTrial
            updateFreeTrialBadges("8000006", freeTrial == true)
            updateTrialButtonText(freeTrial == true)

            // This row and the next store unitCount without converting years to months.
            selectedMonths = simesterProduct?.subscriptionPeriod?.unitCount
        }

        mDatabind.plan1Month.clickNoRepeat {
            val monthlyProduct = productList.find { it.basePlanID == "8000005" }
            val targetOffer = offerDetailsList.find { it?.basePlanId == "8000005" }
            selectPlan("8000005", targetOffer, monthlyProduct)

            val freeTrial = targetOffer?.hasTrial
            updateFreeTrialBadges("8000005", freeTrial == true)
            updateTrialButtonText(freeTrial == true)

            selectedMonths = monthlyProduct?.subscriptionPeriod?.unitCount
        }
    }

    /**
     * Reads the extras before anything uses fromPage or isUsRegion, then registers LoadSir before
     * the first query so that query's loading state has a target.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setupStatusBar()

        fromPage = intent.getStringExtra(FROM_KEY).orEmpty()
        isUsRegion = intent.getBooleanExtra(IS_US, false)

        loadService = LoadSir.getDefault().register(this) {
            // 点击重试时触发的操作
            queryProducts()
        }

        queryProducts()

        // The page-show event records whether the current user is valid and which page led here.
        val userinfo = UserManager.userInfo
        val from = fromPage
        FirebaseLogger.logEvent(
            "Plus_Benefits_Page_Show", mapOf(
                "isLogin" to (if (userinfo?.isValidUser == true) "logged" else "unlogged"),
                "from" to from
            )
        )
        // System back behaves like the title back button: onboarding visitors get MainActivity
        // started first.
        onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (fromPage == FROM_ONBOARDING) {
                        MainActivity.start(this@VipBuyActivity, 0)
                    }
                    finish()
                }
            })
    }

    /**
     * Runs after each successful product query; loadProductPlans sets the default selection that
     * the buy button reads.
     */
    fun setupViews() {
        initTitleBar()
        loadProductPlans()
        bindPlanClicks()
        mDatabind.btnStartTrial.clickNoRepeat {
            // Nothing happens until both a product and a month count are selected.
            if (selectedProduct == null || selectedMonths == null) return@clickNoRepeat

            qsViewModel.initThreeIds() // 点击购买时生成三个ID

            // 标记跳过一次AppOpenAd展示
            AppOpenAdHotStartHandler.setSkipNextShow("开启了购买")

            // The id, offer id and trial flag are captured at tap time, so the async callbacks log
            // the plan that was actually bought even if the selection changes later.
            val basePlanId = selectedProduct!!.basePlanID
            val offerId = selectedOffer?.offerId
            val trialPeriod = selectedOffer?.hasTrial

            FirebaseLogger.logEvent(
                "IAP_Purchasing", mapOf(
                    "productID" to selectedProduct?.basePlanID.orEmpty()
                )
            )
            AdjustLogger.logEvent("lbxbmt")

            // With no recorded price, purchase receives 0.0 and an empty currency code.
            val snapshot = priceByBasePlan[selectedProduct!!.basePlanID]

            qsViewModel.purchase(
                this@VipBuyActivity,
                selectedProduct!!,
                selectedOffer?.offerId,
                selectedMonths!!.toInt(),
                snapshot?.first ?: 0.0,
                snapshot?.second.orEmpty(),
                { _ ->
                    dismissLoading()
                    // Opens the success screen. The pay-success events fire only for offers
                    // without a trial; the subscribe-success events fire in every case, then this
                    // screen finishes.
                    VipBuySuccessActivity.start(this@VipBuyActivity, fromPage)
                    if (trialPeriod != true) {
                        AdjustLogger.logEvent("jmex2g")
                        FirebaseLogger.logEvent(
                            "Google_Play_Pay_Success",
                            buildAnalyticsParams(basePlanId, offerId)
                        )
                    }
                    FirebaseLogger.logEvent(
                        "Google_Play_Subscribe_Success",
                        buildAnalyticsParams(basePlanId, offerId)
                    )
                    SNAnalytics.logEvent("Pay_Success", "pawekm")
                    AdjustLogger.logEvent("tnru7j")
                    finish()
                },
                { error ->
                    if (!isFinishing) {
                        // Skipped while finishing. Clearing the flag stops onResume from showing a
                        // loading dialog, and dismissLoading is posted to the UI thread.
                        purchasePending = false
                        mDatabind.layoutPlanModule.post {
                            dismissLoading()
                        }
                        // 用户取消购买时不提示
                        if (error.code != QonversionErrorCode.PurchaseCanceled) {
                            ToastUtils.showLong(R.string.purchase_failed)
                        }
                        FirebaseLogger.logEvent(
                            "Google_Play_Pay_Fail", mutableMapOf(
                                "error" to error.description
                            ).apply {
                                putAll(buildAnalyticsParams(basePlanId, offerId))
                            }
                        )
                    }
                })
            FirebaseLogger.logEvent(
                "Plus_Benefits_Page_Upgrade_Click", mapOf(
                    "isLogin" to (if (UserManager.userInfo?.isValidUser == true) "logged" else "unlogged"),
                    "from" to fromPage
                )
            )
            // Set after purchase() returns, so returning from the billing screen triggers the
            // loading dialog in onResume until the callback dismisses it.
            purchasePending = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only logs the call; key handling stays with the superclass.
        LogUtils.debugInfo("", "onKeyDown 调用")
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Shows the loading dialog once per launched purchase and clears the flag so later resumes
        // do not show it again.
        if (purchasePending) {
            showLoading(StringUtils.getString(R.string.request_loading))
            purchasePending = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing the flag on stop means leaving the app and coming back does not show a loading
        // dialog.
        purchasePending = false
    }
}
