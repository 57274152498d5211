/*
 * Drives a subscription paywall whose root is a LoadSir layout that the ViewModel's catalog
 * LiveData switches between loading, error and product states. A Ready catalog renders the three
 * plan cards, picks an initial plan and binds the card and purchase clicks. Each plan selection
 * updates card strokes, trial badges and button and description text, and records the choice in
 * the ViewModel. The click handlers later read the ViewModel's product list back. The purchasing
 * flag and the one-shot purchase outcome go to whichever parent fragment or activity implements
 * Host, which also receives every close request. Page spacing is recomputed whenever the price
 * contrast view reports an orientation change.
 */
package com.jalvofen.panda.ui.vip

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.shape.layout.ShapeLinearLayout
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseVbFragment
import com.jalvofen.libbaseimpl.ext.showError
import com.jalvofen.libbaseimpl.ext.showLoading
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.databinding.ActivityVipMoreAiBuyBinding
import com.jalvofen.panda.ui.view.OnLayoutOrientationChangedListener
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.launch

/**
 * ## VIP 购买 Fragment
 *
 * Paywall 页面，负责划价页展示和购买交互。
 * 通过 [LoadSir] 管理三种状态：加载中 / 错误重试 / 商品列表。
 *
 * ### 功能模块
 * - **加载状态管理**：根据 [VipBuyViewModel.Catalog] 切换 Loading、ErrorView 和商品列表视图。
 * - **商品列表展示**：渲染月度、季度、年度三种订阅方案。
 * - **方案选择**：优先恢复之前选中的方案，否则默认年度，用户点击切换。
 * - **试用期控制**：根据 [VipProductInfo.hasTrial] 和选中方案更新文案。
 * - **购买触发**：调用 [VipBuyViewModel.purchase]。
 * - **结果与关闭**：通过 [Host] 通知宿主。
 *
 * ### 统计事件
 * - `Plus_Benefits_Page_Show` — 页面初始化，上报登录状态和来源 `from`。
 * - `Plus_Benefits_Page_Show_Benefits` — 权益对比区域露出。
 *
 * @see BaseVbFragment
 */
class VipBuyFragment : BaseVbFragment<VipBuyViewModel, ActivityVipMoreAiBuyBinding>() {

    /**
     * Paywall 宿主（父 Fragment 或 Activity），接收购买中状态、购买结果和关闭事件。
     */
    interface Host {
        /**
         * The default empty bodies let a host implement only onPaywallClosed.
         */
        fun onPurchaseStateChanged(purchasing: Boolean) {}
        fun onPaymentResult(result: String) {}
        /**
         * Within this class, purchased is true only for a "purchased" outcome; routeToHome is
         * computed in closePaywall.
         */
        fun onPaywallClosed(purchased: Boolean, routeToHome: Boolean)
    }

    /**
     * The parent fragment is checked first, so the activity is consulted only when the parent is
     * not a Host. With no host, every notification is silently skipped.
     */
    private fun findHost(): Host? = parentFragment as? Host ?: activity as? Host

    /**
     * Assigned in onCreateView and nulled in onDestroyView. The posted catalog work compares
     * against it so that work for a destroyed view is dropped.
     */
    private var loadService: LoadService<Any>? = null

    /**
     * Latches after the first benefits-exposure event, so it is logged at most once per fragment
     * instance. It is not reset in onDestroyView.
     */
    private var faqExposed = false

    /**
     * Read from the arguments on every access. Missing arguments give an empty string, which
     * matches neither "onBoarding" nor "welcome".
     */
    private val from get() = arguments?.getString("from") ?: ""
    /**
     * A missing argument reads as false.
     */
    private val isUS: Boolean get() = arguments?.getBoolean("isUS") == true
    /**
     * A missing argument reads as false, so the fragment defaults to full-screen mode.
     */
    private val isSheet get() = arguments?.getBoolean("sheet") == true


    private fun handleCatalog(catalog: VipBuyViewModel.Catalog) {
        val loadService = this.loadService ?: return
        // Posting defers the state change until after the current layout pass. By then the view
        // may be gone or the catalog may have moved on, which is why applyCatalogState re-checks
        // both.
        loadService.loadLayout.post { applyCatalogState(loadService, catalog) }
    }

    private fun applyCatalogState(loadService: LoadService<Any>, catalog: VipBuyViewModel.Catalog) {
        // Identity check: a runnable posted for an earlier view, whose service was replaced or
        // nulled, does nothing.
        val isCurrentService = this.loadService === loadService
        // Equality against the latest value drops stale posts, for example a Loading post that
        // runs after Ready has already been delivered.
        val isCurrentCatalog = mViewModel.catalog.value == catalog
        if (!isCurrentService || !isCurrentCatalog) return

        when (catalog) {
            VipBuyViewModel.Catalog.Loading -> {
                loadService.showLoading(StringUtils.getString(R.string.request_loading))
            }

            is VipBuyViewModel.Catalog.Ready -> showProductsAndLayout(catalog.products)
            is VipBuyViewModel.Catalog.Failed -> {
                // The toast text depends on playStoreError, but the error page always shows
                // try_again; tapping it retries through onRetryClicked.
                ToastUtils.showLong(if (catalog.playStoreError) R.string.play_store_error_msg else R.string.try_again)
                loadService.showError(StringUtils.getString(R.string.try_again))
            }
        }
    }

    private fun handlePurchasing(isPurchasing: Boolean) {
        // The host is told before the loading dialog is shown or dismissed.
        findHost()?.onPurchaseStateChanged(isPurchasing)
        if (isPurchasing) {
            showLoading(StringUtils.getString(R.string.request_loading), false)
        } else {
            dismissLoading()
        }
    }

    /**
     * 消费一次性的购买结果并转发给 [Host]。仅在视图生命周期至少为 RESUMED 时处理：
     * 购买成功时关闭 Paywall，失败时提示。
     */
    private fun handlePurchaseOutcome(outcome: String?) {
        // The observer also fires with null; null is ignored.
        if (outcome == null) return
        viewLifecycleOwner.lifecycleScope.launch {
            // Suspends until the view lifecycle is RESUMED, so an outcome that arrives while
            // paused is handled on return. If the view is destroyed first, lifecycleScope cancels
            // the wait.
            viewLifecycleOwner.lifecycle.withResumed {
                // Re-reading the LiveData skips an outcome that was consumed or replaced while
                // this coroutine waited. Without this check, duplicate launches could each forward
                // the same result.
                if (mViewModel.purchaseOutcome.value != outcome) return@withResumed
                // Consumed before the host is notified.
                mViewModel.consumePurchaseOutcome()
                findHost()?.onPaymentResult(outcome)
                // Only "purchased" closes the paywall, with purchased=true and no home route.
                // "failed" shows a toast. Any other string only reaches onPaymentResult.
                when (outcome) {
                    "purchased" -> findHost()?.onPaywallClosed(true, routeToHome = false)
                    "failed" -> ToastUtils.showLong(R.string.purchase_failed)
                    else -> Unit
                }
            }
        }
    }

    /**
     * 处理系统栏 inset，避免 edge-to-edge 状态下顶部标题区和底部购买区被系统栏覆盖。
     */
    private fun applySystemBarsInsets() {
        // Sheet 模式下不处理系统栏 inset。
        if (isSheet) return
        // The title bar takes one system-bar edge and the bottom purchase area the other, as
        // selected by the flag positions.
        mViewBind.titleView.applySystemBarsInsets(false, true, false, false)
        mViewBind.bottomButtonArea.applySystemBarsInsets(false, false, false, true)
    }

    /**
     * 初始化顶部标题和关闭行为。
     */
    private fun setupTitleBar() {
        // In sheet mode the back button is hidden, but the click listener below is still set.
        mViewBind.titleView.backButton.visibility = if (isSheet) View.GONE else View.VISIBLE
        // Only the onboarding source outside isUS gets the "no thanks" action. It calls
        // closePaywall(true), which forces the home route.
        if (from == "onBoarding" && !isUS) {
            mViewBind.titleView.setRightText(StringUtils.getString(R.string.no_thanks))
            mViewBind.titleView.setRightClickListener { closePaywall(true) }
        }
        // Back passes forceHome=false, but closePaywall still routes home for the onBoarding
        // source.
        mViewBind.titleView.setBackClickListener { closePaywall() }
    }


    /**
     * Products are not rendered here; they arrive through the catalog observer set up in
     * createObserver.
     */
    override fun initView(savedInstanceState: Bundle?) {
        applySystemBarsInsets()
        applySubtitleStyle()
        setupTitleBar()
        setupScrollListener()
        if (!isSheet) {
            // 非 Sheet 模式下拦截系统返回，走关闭 Paywall 流程。
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closePaywall()
                }
            })
        }
        // Logged on each initView, so it fires again whenever the view is recreated. "from" is
        // empty when the argument is missing.
        FirebaseLogger.logEvent(
            "Plus_Benefits_Page_Show",
            mapOf(
                "isLogin" to if (UserManager.getUserInfo()?.isValidUser() == true) "logged" else "unlogged",
                "from" to from
            )
        )
    }

    /**
     * 将内容视图注册到 LoadSir，点击错误页时通过 [onRetryClicked] 重新加载商品。
     *
     * @param inflater 布局填充器。
     * @param container 父容器视图组。
     * @param savedInstanceState 保存的状态包。
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class inflates the binding; a null result aborts view creation.
        val inflate = super.onCreateView(inflater, container, savedInstanceState)
            ?: throw IllegalStateException("Required value was null.")
        // LoadSir wraps the inflated view, and the returned loadLayout becomes the fragment's
        // root. Error-page taps call onRetryClicked.
        loadService = LoadSir.getDefault().register(inflate, {
            onRetryClicked(it)
        })
        return loadService!!.loadLayout
    }

    override fun onDestroyView() {
        // The dialog is dismissed so it does not outlive the view. Nulling loadService makes any
        // pending catalog posts no-ops.
        dismissLoading()
        loadService = null
        super.onDestroyView()
    }

    private fun onRetryClicked(v: View) {
        // Results come back through the catalog observer, not from this call.
        mViewModel.loadProducts()
    }

    /**
     * 商品加载成功：显示内容、渲染商品，并注册价格对比视图的方向变化监听。
     *
     * @param infos 远程产品列表，由成功路径提供。
     */
    private fun showProductsAndLayout(infos: List<VipProductInfo>) {
        // Replaces the loading or error page with the content.
        loadService?.showSuccess()
        setupProductsUi(infos)
        // Registered only after the products are rendered, so spacing is adjusted against
        // populated cards.
        registerOrientationListener()
    }

    /**
     * 渲染各方案的价格并恢复选中方案；列表为空时提示并关闭 Paywall。
     */
    @SuppressLint("SetTextI18n")
    private fun showProducts(infos: List<VipProductInfo>) {
        // With an empty list the paywall closes without touching the ViewModel's products or
        // selecting a plan.
        if (infos.isEmpty()) {
            ToastUtils.showShort(StringUtils.getString(R.string.try_again))
            closePaywall()
            return
        }
        // Read before setProducts, so the plan chosen before a reload can be restored.
        val prevPlanType = mViewModel.selectedPlanType
        // ViewModel 持有产品数据，Fragment 仅更新 UI。
        mViewModel.setProducts(infos)

        // Each product writes only its own card. A duplicate plan type overwrites the card, so the
        // last one wins. Cards for absent plan types keep their previous text.
        infos.forEach { pf ->
            when (pf.planType) {
                VipProductInfo.PlanType.MONTHLY -> {
                    mViewBind.tvPlan1Unit.text = pf.unitMonth.toString()
                    mViewBind.tvPlan1Price.text = pf.formattedMonthlyPrice
                    mViewBind.tvPlan1MothPrice.text = pf.formattedCardBottomPrice
                    // 根据是否显示原价划线设置删除线
                    mViewBind.tvPlan1MothPrice.paintFlags = if (pf.showOldPriceStrikethrough) {
                        mViewBind.tvPlan1MothPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        mViewBind.tvPlan1MothPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    }
                }

                VipProductInfo.PlanType.QUARTERLY -> {
                    mViewBind.tvPlan3Unit.text = pf.unitMonth.toString()
                    mViewBind.tvPlan3Price.text = pf.formattedMonthlyPrice
                    // Quarterly and annual cards show the total price on the bottom line; the
                    // monthly card shows formattedCardBottomPrice instead.
                    mViewBind.tvPlan3MothPrice.text = pf.formattedTotalPrice
                }

                VipProductInfo.PlanType.ANNUAL -> {
                    mViewBind.tvPlan12Unit.text = pf.unitMonth.toString()
                    mViewBind.tvPlan12Price.text = pf.formattedMonthlyPrice
                    mViewBind.tvPlan12MothPrice.text = pf.formattedTotalPrice
                    // 价格对比区使用年度方案的月均价
                    val aiPrice = "${pf.currencySymbol}${qsViewModel.formatPrice(pf.monthlyPriceAmount)}"
                    updateAiPriceContrast(aiPrice)
                }

                else -> Unit
            }
        }

        // 优先恢复之前选中的方案，其次年度，最后取第一个商品。
        val initialPlanType =
            infos.find { it.planType == prevPlanType } ?: infos.find { it.planType == VipProductInfo.PlanType.ANNUAL }
            ?: infos.firstOrNull()
        // Example: if quarterly was selected before a reload but the new catalog has only monthly
        // and annual products, annual is chosen.
        val newPlanType = initialPlanType?.planType ?: VipProductInfo.PlanType.ANNUAL

        // Applied after the card texts are set, because selectPlan reads tvPlan1Price and
        // tvPlan1MothPrice back for the monthly description.
        selectPlan(newPlanType, initialPlanType)
        // Applied after the texts are set, because the gradient width is derived from text length.
        // Badges get the shader whether or not they are visible.
        applyTextGradient(mViewBind.tv12MothFree)
        applyTextGradient(mViewBind.tv3MothFree)
        applyTextGradient(mViewBind.tv1MothFree)
    }

    fun updateAiPriceContrast(rice: String) {
        // The same suffix is appended to both sides of the contrast view.
        val moUnit = "/" + StringUtils.getString(R.string.denominator_mo)

        // 左侧价格取自 qsViewModel 的 AI 价格商品信息，缺失时使用默认值
        val originalPriceText = qsViewModel.getAIPriceProductInfo()?.second ?: "\$60$moUnit"

        mViewBind.priceContrastView.apply {
            getPriceView().setLeftPrice(originalPriceText)
            getPriceView().setRightPrice("$rice$moUnit")
            // The right side always shows the app's round launcher icon.
            getPriceView().setRightLogo(R.mipmap.ic_launcher_round)
        }
    }

    private fun applySubtitleStyle() {
        val part1 = ContextCompat.getString(requireContext(), R.string.ad_free)
        val part2 = ContextCompat.getString(requireContext(), R.string.unlimited_models_and_features)
        // The two parts are joined with no separator. The spans below cover [0, part1.length), so
        // only part1 is styled and part2 keeps the default style.
        val fullText = "$part1$part2"
        val spannable = android.text.SpannableString(fullText)

        // part1 使用品牌色并加粗斜体
        spannable.setSpan(
            android.text.style.ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_text_brand
                )
            ), 0, part1.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // A second span over the same range adds bold italic on top of the colour span.
        spannable.setSpan(
            android.text.style.StyleSpan(Typeface.BOLD_ITALIC),
            0, part1.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mViewBind.tvSubTitle.text = spannable
    }

    private fun setupScrollListener() {
        // Once faqExposed is set, every later scroll returns immediately.
        mViewBind.scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (faqExposed) return@OnScrollChangeListener

            // 检查 AIModeContrastView 是否已露出
            if (
                isViewVisibleIn(mViewBind.viewFAQ, mViewBind.scrollView)) {
                LogUtils.debugInfo("vipBuy", "AIModeContrastView 已露出，用户已滑动到权益对比区域")
                FirebaseLogger.logEvent("Plus_Benefits_Page_Show_Benefits")
                // Set after logging, which keeps the event to a single occurrence.
                faqExposed = true
            }
        })
    }

    private fun isViewVisibleIn(view: View, scrollView: androidx.core.widget.NestedScrollView): Boolean {
        // 首先检查 View 是否可见
        if (view.visibility != View.VISIBLE) {
            // A GONE or INVISIBLE view never counts, even if it lies inside the scroll bounds.
            return false
        }

        // 检查 View 是否在 ScrollView 的可视区域内
        val scrollBounds = Rect()
        // getLocalVisibleRect overwrites this rect and returns true when any part of the view is
        // visible after ancestor clipping. A single visible pixel therefore counts as exposed.
        scrollView.getHitRect(scrollBounds)

        return view.getLocalVisibleRect(scrollBounds)
    }

    private fun setupProductsUi(infos: List<VipProductInfo>) {
        // The lines below still run after showProducts has closed the paywall for an empty list.
        showProducts(infos)
        setupOfferCards()
        // The purchase button is bound only after a Ready catalog, so it cannot trigger purchase
        // before products exist.
        mViewBind.btnStartTrial.clickNoRepeat { onPurchaseClicked(it) }
        mViewBind.tvCancelTips.visibility = View.VISIBLE
    }

    private fun selectPlan(planType: VipProductInfo.PlanType, selectedProduct: VipProductInfo?) {
        // Runs first: it updates strokes and records the selection in the ViewModel before the
        // badges and text change.
        highlightPlan(planType, selectedProduct)
        updateFreeTrialBadges(planType, selectedProduct?.hasTrial == true)

        val monthPlan = VipProductInfo.PlanType.MONTHLY
        // Only a discounted monthly product gets first-period and renewal prices in the
        // description. Every other case uses the trial text or cancel_anytime.
        if (planType == monthPlan && selectedProduct != null && selectedProduct.hasDiscount) {
            // 月计划
            val firstPrice = mViewBind.tvPlan1Price.text.toString().split("/", limit = 2).firstOrNull()
                ?: mViewBind.tvPlan1Price.text.toString()
            // The renewal text is the monthly card's bottom line plus "/" and the denominator_mo
            // string.
            val renewsPrice =
                mViewBind.tvPlan1MothPrice.text.toString() + "/" + StringUtils.getString(R.string.denominator_mo)
            updatePriceDescription(selectedProduct.hasTrial, firstPrice, renewsPrice)
        } else {
            // Empty default prices mean that, without a trial, the description falls back to
            // cancel_anytime.
            updatePriceDescription(selectedProduct?.hasTrial == true)
        }
    }

    /**
     * 更新购买按钮和价格说明文案。
     *
     * | 状态 | 按钮文案 | 描述文案 |
     * |------|----------|----------|
     * | 有免费试用 | start_3_day_free_trial | no_payment_now_cancel_anytime |
     * | 无免费试用且有首期/续费价 | continue_text | renews_price_tips / renews_week_price_tips |
     * | 无免费试用且无价格 | continue_text | cancel_anytime |
     *
     * @param hasTrial              是否包含免费试用。
     * @param firstPeriodPrice      首期价格。
     * @param subsequentPeriodPrice 续费价格。
     * @param isWeekPlan            是否使用按周续费的文案。
     */
    private fun updatePriceDescription(
        hasTrial: Boolean,
        firstPeriodPrice: String = "",
        subsequentPeriodPrice: String = "",
        isWeekPlan: Boolean = false
    ) {
        // A trial takes priority over any supplied prices.
        if (hasTrial) {
            // 包含免费试用：显示开始免费试用按钮文案。
            mViewBind.btnStartTrial.text = StringUtils.getString(R.string.start_3_day_free_trial)
            mViewBind.tvVipDescription.text = StringUtils.getString(R.string.no_payment_now_cancel_anytime)
        } else {
            // 无免费试用：按钮文案显示 continue_text。
            mViewBind.btnStartTrial.text = StringUtils.getString(R.string.continue_text)
            // 计划说明：
            if (firstPeriodPrice.isNotEmpty() && subsequentPeriodPrice.isNotEmpty()) {
                if (isWeekPlan) {
                    mViewBind.tvVipDescription.text = StringUtils.getString(
                        R.string.renews_week_price_tips,
                        firstPeriodPrice,
                        subsequentPeriodPrice
                    )
                } else {
                    mViewBind.tvVipDescription.text = StringUtils.getString(
                        R.string.renews_price_tips,
                        firstPeriodPrice,
                        subsequentPeriodPrice
                    )
                }
            } else {
                mViewBind.tvVipDescription.text = StringUtils.getString(R.string.cancel_anytime)
            }
        }
    }

    /**
     * 将底部按钮栏的 marginBottom 设置为给定值。
     *
     * @param margin 目标 marginBottom 值，单位 px。
     */
    fun setBottomMargin(margin: Int) {
        val params = mViewBind.bottomButtonArea.layoutParams as? ViewGroup.MarginLayoutParams
        params?.bottomMargin = margin
        // Reassigning layoutParams requests a layout pass, so the new margin takes effect.
        mViewBind.bottomButtonArea.layoutParams = params
    }

    /**
     * 设置计划区块的 topMargin。
     *
     * @param margin 目标 topMargin 值，单位 px。
     */
    private fun setPlanModuleTopMargin(margin: Int) {
        val params = mViewBind.layoutPlanModule.layoutParams as? ViewGroup.MarginLayoutParams
        params?.topMargin = margin
        // Reassigning requests the relayout that applies the margin.
        mViewBind.layoutPlanModule.layoutParams = params
    }

    /**
     * 设置顶部信息区块的 topMargin。
     *
     * @param margin 目标 topMargin 值，单位 px。
     */
    fun setTopInfoTopMargin(margin: Int) {
        val params = mViewBind.topInfoArea.layoutParams as? ViewGroup.MarginLayoutParams
        params?.topMargin = margin
        // Reassigning requests the relayout that applies the margin.
        mViewBind.topInfoArea.layoutParams = params
    }

    /**
     * 自适应布局间距方法，根据各区块高度动态调整 topInfoArea、layoutPlanModule（必要时还有 bottomButtonArea）的外边距。
     */
    private fun adjustLayoutSpacing() {
        // top_info_area 高度
        val top_info_area_h: Int = mViewBind.topInfoArea.height

        // placeholderView 高度
        val placeholder_h: Int = mViewBind.placeholderView.height

        // layoutPlanModule 高度
        val layout_plan_module_h: Int = mViewBind.layoutPlanModule.height


        // 底部按钮预留高度（48dp）
        val button_reserve_h: Int = ConvertUtils.dp2px(48f)

        // 获取MarginLayoutParams
        val bottom_button_layout_params = mViewBind.bottomButtonArea.layoutParams as ViewGroup.MarginLayoutParams
        // The current bottom margin is captured before any margin changes; only the last branch
        // uses it.
        val bottom_button_bar_bottom_m: Int = bottom_button_layout_params.bottomMargin

        // 可用空间：placeholderView 高度减去按钮预留高度
        val space_h = placeholder_h - button_reserve_h

        // 顶部信息区与计划区的总高度
        val y_h = top_info_area_h + layout_plan_module_h


        // Example at 3x density: placeholder 1200, reserve 144, so space is 1056. Top 300 plus
        // plan 600 is 900, so both margins become (1056 - 900) / 2 = 78.
        if (space_h >= y_h) {
            // 空间足够：显示顶部图标，剩余空间平分为两段，分别作为两个区块的 margin-top
            mViewBind.ivTopIcon.visibility = View.VISIBLE
            // Integer division drops an odd leftover pixel.
            val newMargin = (space_h - y_h) / 2

            // 设置top_info_area 的margin-top为新计算的值
            setTopInfoTopMargin(newMargin)

            // 设置layoutPlanModule 的margin-top为新计算的值
            setPlanModuleTopMargin(newMargin)
        } else {
            // 空间不足：隐藏顶部图标
            mViewBind.ivTopIcon.visibility = View.GONE

            // 去掉图标后，顶部信息区高度按减去 ivTopIconCenter 高度计算
            val newTop_h = top_info_area_h - mViewBind.ivTopIconCenter.height

            // Example: top 400 minus icon 120 plus plan 600 is 880. Against 1056 that gives
            // margins of 88 each.
            val y_h = newTop_h + layout_plan_module_h

            if (space_h >= y_h) {
                // 剩余空间平分为两段，分别作为两个区块的 margin-top
                val newMargin = (space_h - y_h) / 2
                setTopInfoTopMargin(newMargin)
                setPlanModuleTopMargin(newMargin)
            } else {
                // 仍然不足：三个间距统一为（按钮预留高度 + 底部按钮栏 bottomMargin）/ 3
                val newMar = (ConvertUtils.dp2px(48f) + bottom_button_bar_bottom_m) / 3
                setTopInfoTopMargin(newMar)
                setPlanModuleTopMargin(newMar)
                setBottomMargin(newMar)
            }
        }

        // Made visible only after the margins are set, so the layout appears with the computed
        // spacing.
        mViewBind.layoutVipRoot.visibility = View.VISIBLE
    }

    /**
     * 注册 AI 价格对比视图的方向变化监听器。
     *
     * 布局方向变化后重新调用 [adjustLayoutSpacing] 调整页面间距。
     */
    private fun registerOrientationListener() {
        // Captured so that callbacks from the view of an earlier binding are ignored.
        val contrastView = mViewBind.priceContrastView
        contrastView.setOnLayoutOrientationChangedListener(object : OnLayoutOrientationChangedListener {

            override fun onLayoutOrientationChanged(isVertical: Boolean) {
                // bindingOrNull is null after the view is destroyed, which ends the callback.
                val currentView = bindingOrNull?.priceContrastView ?: return
                if (currentView !== contrastView) return

                // Posted so the block heights are measured after the new orientation's layout. The
                // check inside runs again because the view can be destroyed before the post
                // executes.
                contrastView.post {
                    if (bindingOrNull?.priceContrastView !== contrastView) return@post
                    adjustLayoutSpacing()
                }
            }
        })
    }

    /**
     * 关闭 Paywall。Sheet 模式下购买进行中时忽略。
     *
     * @param forceHome true 时要求 Host 回到首页；来源为 onBoarding，
     *   或购买进行中且来源为 welcome 时同样回到首页。
     */
    fun closePaywall(forceHome: Boolean = false) {
        // In sheet mode a close is ignored while purchasing; full-screen mode closes regardless.
        if (isSheet && mViewModel.purchasing.value == true) return
        // Always reports purchased=false. Example: from "welcome" while purchasing in full-screen
        // mode routes home, but not when idle.
        findHost()?.onPaywallClosed(
            false,
            forceHome || from == "onBoarding" || (mViewModel.purchasing.value == true && from == "welcome")
        )
    }

    companion object {
        fun newInstance(from: String, isUS: Boolean = false, sheet: Boolean = false): VipBuyFragment {
            return VipBuyFragment().apply {
                // These keys are the ones read by the from, isUS and sheet getters.
                arguments = bundleOf("from" to from, "isUS" to isUS, "sheet" to sheet)
            }
        }
    }

    override fun createObserver() {
        // Observers follow the view lifecycle, so each new view re-subscribes. LiveData then
        // redelivers the latest values, which is why the catalog and outcome handlers re-check
        // current state.
        mViewModel.catalog.observe(viewLifecycleOwner) { catalog -> handleCatalog(catalog) }
        mViewModel.purchasing.observe(viewLifecycleOwner) { isPurchasing -> handlePurchasing(isPurchasing) }
        mViewModel.purchaseOutcome.observe(viewLifecycleOwner) { outcome -> handlePurchaseOutcome(outcome) }

        // Loads only when no catalog exists yet; a recreated view reuses the existing catalog.
        if (mViewModel.catalog.value == null) {
            mViewModel.loadProducts()
        }
    }

    /**
     * 显示年度 Offer 卡片、隐藏月度 Offer 卡片，并配置年度、季度、月度方案卡片的点击事件。
     */
    private fun setupOfferCards() {
        // Always shows the annual offer card and hides the monthly one, whichever plans are
        // present.
        mViewBind.layoutPlan12OfferCard.visibility = View.VISIBLE
        mViewBind.layoutPlan1OfferCard.visibility = View.GONE

        // 点击事件监听
        mViewBind.plan12Months.clickNoRepeat { selectAnnualPlan(it) }
        mViewBind.plan6Month.clickNoRepeat { selectQuarterlyPlan(it) } // plan6Month 对应季度计划
        mViewBind.plan1Month.clickNoRepeat { selectMonthlyPlan(it) }
    }

    /**
     * 选择年度计划，调用 [selectPlan]。
     */
    private fun selectAnnualPlan(v: View) {
        val planType = VipProductInfo.PlanType.ANNUAL
        // Reads the list stored by setProducts. If no annual product exists, the card is still
        // highlighted, with no badge and cancel_anytime text.
        val product = mViewModel.currentProducts.firstOrNull {
            it.planType == planType
        }

        selectPlan(planType, product)

    }

    /**
     * 选择季度计划，调用 [selectPlan]。
     */
    private fun selectQuarterlyPlan(v: View) {
        val planType = VipProductInfo.PlanType.QUARTERLY
        // No quarterly product gives the same highlight-without-trial result.
        val product = mViewModel.currentProducts.firstOrNull {
            it.planType == planType
        }

        selectPlan(planType, product)
    }

    private fun selectMonthlyPlan(v: View) {
        val planType = VipProductInfo.PlanType.MONTHLY
        // No monthly product skips the discount branch in selectPlan.
        val product = mViewModel.currentProducts.firstOrNull {
           it.planType == planType
        }
        selectPlan(planType, product)

    }

    private fun onPurchaseClicked(v: View) {
        // Progress and results return through the purchasing and purchaseOutcome observers.
        mViewModel.purchase(requireActivity(), from)
    }


    fun highlightPlan(planType: VipProductInfo.PlanType, productInfo: VipProductInfo?) {
        // 更新planType展示区域
        when (planType) {
            // MONTHLY and any other plan type fall into the else branch, which highlights the
            // monthly card.
            VipProductInfo.PlanType.QUARTERLY -> {
                // 选中季度计划
                setPlanUnselectedStroke(mViewBind.plan12Months)
                setPlanSelectedStroke(mViewBind.plan6Month)
                setPlanUnselectedStroke(mViewBind.plan1Month)
            }

            VipProductInfo.PlanType.ANNUAL -> {
                // 选中年度计划
                setPlanSelectedStroke(mViewBind.plan12Months)
                setPlanUnselectedStroke(mViewBind.plan6Month)
                setPlanUnselectedStroke(mViewBind.plan1Month)
            }

            else -> {
                // 选中月度计划
                setPlanUnselectedStroke(mViewBind.plan12Months)
                setPlanUnselectedStroke(mViewBind.plan6Month)
                setPlanSelectedStroke(mViewBind.plan1Month)
            }
        }
        LogUtils.debugInfo("vipBuy", "选择计划: ${planType}")
        // Records the choice in the ViewModel. showProducts reads selectedPlanType from there to
        // restore the plan after a reload.
        mViewModel.selectPlan(planType, productInfo)
    }

    fun updateFreeTrialBadges(planType: VipProductInfo.PlanType, showTrial: Boolean) {
        // 更新免费试用角标
        if (showTrial) {
            when (planType) {
                VipProductInfo.PlanType.MONTHLY -> {
                    // Hide 3 month's and 12 month's badges, show 1 month's
                    mViewBind.tv12MothFree.visibility = View.GONE
                    mViewBind.tv3MothFree.visibility = View.GONE
                    mViewBind.tv1MothFree.visibility = View.VISIBLE
                }

                VipProductInfo.PlanType.QUARTERLY -> {
                    // Hide 1 month's and 12 month's badges, show 3 month's
                    mViewBind.tv12MothFree.visibility = View.GONE
                    mViewBind.tv3MothFree.visibility = View.VISIBLE
                    mViewBind.tv1MothFree.visibility = View.GONE
                }

                else -> {
                    // Hide 1 month's and 3 month's badges, show 12 month's
                    mViewBind.tv12MothFree.visibility = View.VISIBLE
                    mViewBind.tv3MothFree.visibility = View.GONE
                    mViewBind.tv1MothFree.visibility = View.GONE
                }
            }
        } else {
            // No trial, hide all badges
            mViewBind.tv12MothFree.visibility = View.GONE
            mViewBind.tv3MothFree.visibility = View.GONE
            mViewBind.tv1MothFree.visibility = View.GONE
        }

    }

    fun setPlanSelectedStroke(view: ShapeLinearLayout) {

        val drawableBuilder = view.shapeDrawableBuilder

        // intoBackground rebuilds the background drawable with the new stroke colour.
        drawableBuilder.setStrokeColor(Color.parseColor("#ffd725")).intoBackground()
    }

    fun setPlanUnselectedStroke(view: ShapeLinearLayout) {

        val drawableBuilder = view.shapeDrawableBuilder

        // The unselected stroke colour comes from the asset_bar resource.
        drawableBuilder.setStrokeColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.asset_bar
            )
        ).intoBackground()
    }

    private fun applyTextGradient(textView: TextView) {
        // The gradient width is estimated as textSize times character count. For example, 36px
        // times 10 characters spans 360px. CLAMP holds the end colour beyond that width.
        val shader = LinearGradient(
            0f, 0f,
            textView.paint.textSize * textView.text.length, 0f,
            Color.parseColor("#FF7700"),
            Color.parseColor("#FF0D00"),
            Shader.TileMode.CLAMP
        )
        // The shader replaces the text colour while drawing.
        textView.paint.shader = shader
        textView.invalidate() // 必须调用这个来刷新界面
    }
}
