/*
 * Renders a three-plan membership purchase screen that runs either full-screen or as a bottom
 * sheet, as set by the arguments bundle. initView builds the static features, benefits and
 * auto-scrolling testimonial carousel and wires the buttons. createObserver then watches the view
 * model's catalog, purchasing and purchaseOutcome LiveData, and calls loadShopProducts only when
 * no catalog exists yet. A Ready catalog fills the plan cards, whose clicks go through selectPlan
 * and refreshSelection; a Failed catalog swaps this fragment for VipBuyFragment with the same
 * arguments. Catalog loading and purchasing share one cached LoadingDialog tagged vipShopLoading,
 * which is looked up again in the child fragment manager after recreation.
 */
package com.jalvofen.panda.ui.vip

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseVbFragment
import com.jalvofen.libbaseimpl.ext.LoadingDialog
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.FragmentVipShopBinding
import com.jalvofen.panda.databinding.ItemVipShopBenefitBinding
import com.jalvofen.panda.databinding.ItemVipShopFeatureBinding
import com.jalvofen.panda.databinding.ItemVipShopModelBinding
import com.jalvofen.panda.databinding.ItemVipShopPlanBinding
import com.jalvofen.panda.databinding.ItemVipShopTestimonialBinding
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 会员购买页（周/月/年套餐）。
 * 产品目录由 [VipBuyViewModel] 加载；加载失败时回退到原版购买页。
 *
 * arguments：
 *  - "from": 来源标记
 *  - "isUS": 透传给原版购买页
 *  - "sheet": true = Bottom Sheet 模式
 */
class VipShopFragment : BaseVbFragment<VipBuyViewModel, FragmentVipShopBinding>() {

    /**
     * Set to true on the first scroll that brings the benefits section into view, so the exposure
     * event is logged once per fragment instance. It is a plain field, so a recreated fragment
     * starts at false again.
     */
    private var benefitsShown = false
    /** 当前页的 LoadingDialog 缓存，避免叠加显示。*/
    private var loadingDialog: LoadingDialog? = null

    /**
     * Missing arguments give an empty string, which matches neither onBoarding nor welcome in
     * close().
     */
    private val from: String get() = arguments?.getString("from") ?: ""
    private fun isUS() = arguments?.getBoolean("isUS") ?: false
    /**
     * Both flags fall back to false when arguments are absent, and getBoolean also returns false
     * for a missing key.
     */
    private fun isSheet() = arguments?.getBoolean("sheet") ?: false

    /**
     * The parent fragment takes priority over the activity. When neither implements Host, close
     * and purchase-state callbacks do nothing, because of the safe calls.
     */
    private val host: VipBuyFragment.Host?
        get() = (parentFragment as? VipBuyFragment.Host) ?: (activity as? VipBuyFragment.Host)

    override fun initView(savedInstanceState: Bundle?) {
        // 重建后恢复已存在的 LoadingDialog 引用
        try {
            // The safe cast gives null when no dialog with that tag exists, and showLoading then
            // creates a new one.
            loadingDialog = childFragmentManager.findFragmentByTag("vipShopLoading") as? LoadingDialog
        } catch (e: Exception) {
            LogUtils.warnInfo("VipShop", "恢复等待框失败：${e.javaClass.simpleName}")
        }

        // 非 sheet 模式：header / bottomBar 适配系统栏，并接管返回键
        if (!isSheet()) {
            getMViewBind().header.applySystemBarsInsets(false, true, false, false)
            getMViewBind().bottomBar.applySystemBarsInsets(false, false, false, true)
            // The callback is tied to viewLifecycleOwner, so it is removed together with the view.
            // In sheet mode no callback is registered and back presses go elsewhere.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {

                override fun handleOnBackPressed() {
                    close()
                }
            })
        }
        getMViewBind().btnClose.isVisible = !isSheet()
        getMViewBind().dragHandle.isVisible = isSheet()
        // Sheet 模式下 header 最小高度置 20dp
        if (isSheet()) {
            val minH = dpToPx(20)
            getMViewBind().header.minimumHeight = minH
        }
        getMViewBind().btnClose.clickNoRepeat { close() }
        getMViewBind().btnContinue.clickNoRepeat { getMViewModel().purchase(requireActivity(), from) }
        getMViewBind().btnTerms.clickNoRepeat {
            openUrl("https://vendor.example/term")
        }
        getMViewBind().btnPrivacy.clickNoRepeat {
            openUrl("https://vendor.example/privacy-policy")
        }
        getMViewBind().tvBadge.text = getString(R.string.vip_shop_badge_save_percent, 70)
        buildFeatures()
        buildBenefits()
        buildTestimonials()

        // Benefits 曝光：区块首次出现在可见区域时上报一次
        getMViewBind().scrollView.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                if (!benefitsShown && getMViewBind().benefitsSection.getLocalVisibleRect(Rect())) {
                    // getLocalVisibleRect returns true as soon as any part of benefitsSection lies
                    // inside the scroll viewport. The flag stops later scrolls from logging again.
                    benefitsShown = true
                    FirebaseLogger.logEvent("Plus_Benefits_Page_Show_Benefits")
                }
            }
        )
        // The login state is reported as logged only when user info exists and isValidUser is
        // true; null user info counts as unlogged.
        FirebaseLogger.logEvent(
            "Plus_Benefits_Page_Show",
            mapOf("from" to from, "isLogin" to if (UserManager.getUserInfo()?.isValidUser() == true) "logged" else "unlogged")
        )
    }

    /**
     * 关闭付费页：sheet 模式下购买进行中不允许关闭，其余情况交给 [VipBuyFragment.Host] 处理。
     */
    private fun close() {
        // Sheet mode refuses to close while a purchase is running. Full-screen mode still closes,
        // and in that case a welcome source during a purchase sets the second flag to true.
        if (isSheet() && getMViewModel().purchasing.value == true) return
        // 来自引导页，或从 welcome 进入且购买进行中时，第二个参数为 true
        host?.onPaywallClosed(
            false,
            from == "onBoarding" ||
                (getMViewModel().purchasing.value == true && from == "welcome")
        )
    }

    /** 解析颜色资源。*/
    private fun resolveColor(resId: Int): Int = ContextCompat.getColor(requireContext(), resId)

    /**
     * 给 testimonial ViewPager2 内层 RecyclerView 设左右 padding（让卡片居中，最宽 320dp），
     * 并按最长评价文本的高度固定外层 ViewPager2 高度。
     */
    private fun sizeTestimonialPager(reviews: List<Testimonial>) {
        val pager = getMViewBind().testimonialPager
        val sidePadding = dpToPx(16)
        // The card width is capped at 320dp and kept at 1px or more, even when the pager is
        // narrower than the side padding.
        val cardWidth = dpToPx(320).coerceAtMost((pager.width - sidePadding).coerceAtLeast(1))
        // ViewPager2 keeps its pages in an internal RecyclerView at child index 0. Padding and
        // unclipped drawing on that list let the neighbouring cards show at the edges.
        val innerRv = pager.getChildAt(0) as RecyclerView
        // 两边给相同 padding，使内容水平居中
        val pad = ((pager.width - cardWidth - sidePadding) / 2).coerceAtLeast(0)
        innerRv.setPadding(pad, 0, pad, 0)
        innerRv.clipToPadding = false
        innerRv.clipChildren = false
        innerRv.overScrollMode = View.OVER_SCROLL_NEVER
        // With nested scrolling disabled, horizontal swipes on the carousel do not feed scroll
        // into the outer NestedScrollView.
        innerRv.isNestedScrollingEnabled = false

        // Review bodies are measured at 14sp in the inter_semibold font, inside the card width
        // minus the 114dp below. If the card text style or insets change, these values must change
        // with them, or the pager height will not fit the text.
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 14f * resources.displayMetrics.scaledDensity
            typeface = ResourcesCompat.getFont(requireContext(), R.font.inter_semibold)
        }
        val textWidth = (cardWidth - dpToPx(114)).coerceAtLeast(1)
        // 与 TestimonialAdapter 中正文的 21sp 行高一致
        val lineHeight = (21 * resources.displayMetrics.scaledDensity + 0.5f).toInt()
        // maxOf throws on an empty list. buildTestimonials always passes six entries.
        val maxBodyHeight = reviews.maxOf { review ->
            val layout = StaticLayout.Builder
                .obtain(review.body, 0, review.body.length, textPaint, textWidth)
                .setIncludePad(false)
                .setLineSpacing(
                    (lineHeight - textPaint.getFontMetricsInt(null)).coerceAtLeast(0).toFloat(),
                    1f
                )
                .build()
            // The extra spacing pads each line toward lineHeight, and the height taken is simply
            // lineCount × lineHeight. For example, 4 lines at 42px give 168px.
            layout.lineCount * lineHeight
        }
        pager.updateLayoutParams<ViewGroup.LayoutParams> {
            // The body height is floored at 88dp and a fixed 120dp is added. At density 2, a 168px
            // body gives 240 + max(176, 168) = 416px.
            height = dpToPx(120) + maxOf(dpToPx(88), maxBodyHeight)
        }

        // 从中间位置开始，使左右都能无限滑动
        if (!innerRv.isLaidOut || innerRv.isLayoutRequested) {
            innerRv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself, so it fires for the first layout only.
                    v.removeOnLayoutChangeListener(this)
                    // The jump is skipped unless the current binding still holds this same pager,
                    // so a listener firing after the view was destroyed or recreated does nothing.
                    if (getBindingOrNull()?.testimonialPager === pager) {
                        // size × 300 is an exact multiple of the list size, so review 0 shows
                        // first. With six reviews this is position 1800 of 6000, which leaves room
                        // to swipe both ways.
                        pager.setCurrentItem(reviews.size * 300, false)
                    }
                }
            })
        } else if (getBindingOrNull()?.testimonialPager === pager) {
            pager.setCurrentItem(reviews.size * 300, false)
        }
    }

    /**
     * Rounds half up. For example, 20dp at density 2.625 gives 52.5 + 0.5 = 53.0, which becomes
     * 53px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Any exception from startActivity, such as no app handling the view intent, shows a retry
     * toast instead of crashing.
     */
    private fun openUrl(url: String) {
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure { ToastUtils.showShort(R.string.try_again) }
    }

    override fun createObserver() {
        // 产品目录加载好后才渲染套餐卡片
        getMViewModel().catalog.observe(viewLifecycleOwner) { c ->
            when (c) {
                // While the catalog loads, the continue button is dimmed and a non-cancelable
                // loading dialog is shown.
                VipBuyViewModel.Catalog.Loading -> {
                    getMViewBind().btnContinue.alpha = 0.5f
                    showLoading(getString(R.string.request_loading), false)
                }
                is VipBuyViewModel.Catalog.Ready -> {
                    dismissLoading()
                    renderProducts(c.products)
                }
                is VipBuyViewModel.Catalog.Failed -> {
                    // 加载失败：回退到原版购买页
                    dismissLoading()
                    fallbackToOriginal()
                }
            }
        }
        // 购买/验证中：通知 Host、置灰按钮并弹 loading
        getMViewModel().purchasing.observe(viewLifecycleOwner) { busy ->
            host?.onPurchaseStateChanged(busy)
            // The button gets full opacity only when no purchase is running and a plan is
            // selected. If a purchase ends before any selection exists, the button stays at 0.5.
            getMViewBind().btnContinue.alpha = if (!busy && getMViewModel().selectedInfo != null) 1f else 0.5f
            if (busy) {
                showLoading(getString(R.string.request_loading), false)
            } else if (getMViewModel().catalog.value != VipBuyViewModel.Catalog.Loading) {
                // 目录仍在加载时保留其 loading
                dismissLoading()
            }
        }
        // 购买结果
        getMViewModel().purchaseOutcome.observe(viewLifecycleOwner) { outcome ->
            outcome ?: return@observe
            // showPurchaseOutcome runs in the view's coroutine scope, which is cancelled when the
            // view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch { this@VipShopFragment.showPurchaseOutcome(outcome) }
        }

        // Products are loaded only when the catalog has never been set. A view model that already
        // holds a catalog replays that state through the observer above, with no new fetch.
        if (getMViewModel().catalog.value == null) getMViewModel().loadShopProducts()
    }

    private fun renderProducts(list: List<VipProductInfo>) {
        // Products are matched to cards by position: first to week, second to month, third to
        // year. The labels on each card still come from the product's planType, not from its slot.
        val views = listOf(getMViewBind().planWeek, getMViewBind().planMonth, getMViewBind().planYear)
        list.forEachIndexed { i, info ->
            val v = views[i]
            // Annual plans show 12 and every other plan shows 1. Any planType that is neither
            // weekly nor annual gets the month label.
            v.tvCount.text = if (info.planType == VipProductInfo.PlanType.ANNUAL) "12" else "1"
            v.tvUnit.setText(
                when (info.planType) {
                    VipProductInfo.PlanType.WEEKLY -> R.string.vip_shop_plan_week
                    VipProductInfo.PlanType.ANNUAL -> R.string.vip_shop_plan_year
                    else -> R.string.vip_shop_plan_month
                }
            )
            // price：先关闭自适应字号显示价格，布局完成后再开启
            v.tvPrice.setSizeToFit(false)
            v.tvPrice.text = info.formattedMonthlyPrice
            // doOnLayout runs at once if the view is already laid out with no pending layout;
            // otherwise it runs after the next layout.
            v.tvPrice.doOnLayout { v.tvPrice.setSizeToFit(true) }
            // totalText：有折扣才划线，无折扣正常显示总价
            v.tvTotal.text = info.formattedTotalPrice
            // The flag is cleared explicitly, so a re-render of a product without a discount
            // removes a strike-through set earlier.
            v.tvTotal.paintFlags = (
                if (info.hasDiscount) v.tvTotal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                else v.tvTotal.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            )

            // 无障碍：把四个 TextView 的文字拼成卡片的 contentDescription
            v.root.contentDescription = listOf(v.tvCount.text, v.tvUnit.text, v.tvPrice.text, v.tvTotal.text).joinToString(" ")

            // 点卡片选中这个套餐（购买中或目录未就绪时忽略）
            v.root.clickNoRepeat {
                if (getMViewModel().purchasing.value == true) return@clickNoRepeat
                if (getMViewModel().catalog.value !is VipBuyViewModel.Catalog.Ready) return@clickNoRepeat
                getMViewModel().selectPlan(info.planType, info)
                refreshSelection()
            }
        }
        // Called after all cards are wired so that a selection already held by the view model is
        // shown. It returns early when nothing is selected.
        refreshSelection()
    }

    /**
     * 统一刷新卡片选中态 UI 和续费说明文案。
     */
    private fun refreshSelection() {
        // With no plan selected, the cards keep their current style and the renewal text is left
        // unchanged.
        val selected = getMViewModel().selectedInfo ?: return
        // Cards are compared to currentProducts at the same index used in renderProducts and
        // matched on planType. Two products with the same planType would both show as selected.
        val plans = listOf(getMViewBind().planWeek, getMViewBind().planMonth, getMViewBind().planYear)
        plans.forEachIndexed { i, pb ->
            updatePlanCardStyle(pb, getMViewModel().currentProducts[i].planType == selected.planType)
        }
        // A discounted plan shows its renewal price with a week unit for week plans and a month
        // unit for all others. An undiscounted plan shows the cancel-anytime text.
        getMViewBind().tvRenewal.text = if (selected.hasDiscount) {
            val unitLabel = getString(if (selected.isWeekPlan) R.string.vip_shop_plan_unit_week else R.string.vip_shop_plan_unit_month)
            getString(R.string.vip_shop_cta_renews_at, selected.formattedTotalPrice, unitLabel)
        } else {
            getString(R.string.vip_shop_cta_cancel_anytime)
        }
        getMViewBind().btnContinue.alpha = if (getMViewModel().purchasing.value == true) 0.5f else 1f
    }

    /**
     * 给一张套餐卡片套上"选中 / 未选中"视觉：
     * - 选中：2dp accent 描边、selected 底色、price pill accent 底 + selected 字色；
     * - 未选中：1dp border 描边、background 底色、price pill background 底 + accent 字色。
     */
    private fun updatePlanCardStyle(pb: ItemVipShopPlanBinding, selected: Boolean) {
        pb.root.isSelected = selected
        // The shape is rebuilt and reapplied on every call. Each property is set in both states so
        // that the previous style is fully overwritten.
        pb.root.shapeDrawableBuilder
            .setStrokeColor(resolveColor(if (selected) R.color.vip_shop_accent else R.color.vip_shop_border))
            .setStrokeSize(dpToPx(if (selected) 2 else 1))
            .setSolidColor(resolveColor(if (selected) R.color.vip_shop_selected else R.color.vip_shop_background))
            .intoBackground()
        pb.pricePill.shapeDrawableBuilder
            .setSolidColor(resolveColor(if (selected) R.color.vip_shop_accent else R.color.vip_shop_background))
            .intoBackground()
        pb.tvPrice.setTextColor(resolveColor(if (selected) R.color.vip_shop_selected else R.color.vip_shop_accent))
    }

    /**
     * 显示 LoadingDialog。
     * 只在 Fragment 已 attach、视图存在、Activity 未结束、视图生命周期至少 STARTED 且
     * childFragmentManager 可用时显示；出错时记录日志并关闭。
     */
    override fun showLoading(message: String, isCancel: Boolean) {
        try {
            val act = activity ?: return
            if (!isAdded || isRemoving || getBindingOrNull() == null || act.isFinishing || act.isDestroyed) return
            val lifecycle = viewLifecycleOwnerLiveData.value?.lifecycle ?: return
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
            // showNow commits synchronously, and it cannot run once the state is saved, so the
            // method returns early here.
            if (childFragmentManager.isStateSaved || childFragmentManager.isDestroyed) return

            // 复用缓存的 dialog，没有才新建
            val dialog = loadingDialog ?: LoadingDialog().also { loadingDialog = it }
            dialog.isCancelable = isCancel
            dialog.message = message
            // Because showNow commits at once, a repeated call finds the dialog already added and
            // does not add it again. The cancelable flag and message are still reassigned on the
            // cached instance.
            if (!dialog.isAdded) {
                dialog.showNow(childFragmentManager, "vipShopLoading")
            }
        } catch (e: Exception) {
            LogUtils.warnInfo("VipShop", "显示等待框失败：${e.javaClass.simpleName}")
            // Clears the cached reference, so the next call creates a new dialog.
            dismissLoading()
        }
    }

    override fun dismissLoading() {
        // 无论成功与否都清空引用，下一次 showLoading 会重新创建
        try {
            // Unlike dismiss, dismissAllowingStateLoss does not throw when the manager's state is
            // already saved.
            loadingDialog?.dismissAllowingStateLoss()
        } catch (e: Exception) {
            LogUtils.warnInfo("VipShop", "关闭等待框失败：${e.javaClass.simpleName}")
        } finally {
            loadingDialog = null
        }
    }

    override fun onDestroyView() {
        dismissLoading()
        // Detaching the adapter before super releases the pager's hold on the adapter and its
        // holders while the binding is still reachable.
        getMViewBind().testimonialPager.adapter = null
        super.onDestroyView()
    }

    /** 在视图 RESUMED 时用原版购买页替换本页。*/
    private fun fallbackToOriginal() {
        // withResumed suspends until the view is RESUMED, so the transaction is never committed
        // while the state may be saved. If the view is destroyed first, the coroutine is cancelled
        // and no replacement happens.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.withResumed {
                // The fragment in this container is replaced, and from, isUS and sheet are passed
                // on, so the fallback page opens in the same mode.
                parentFragmentManager.beginTransaction()
                    .replace(this@VipShopFragment.id, VipBuyFragment.newInstance(from, isUS(), isSheet()))
                    .commit()
            }
        }
    }

    /** 4 个功能项。*/
    private fun buildFeatures() {
        val items = listOf(
            R.drawable.vip_shop_ic_feature_problem to R.string.vip_shop_feature_problem_solving,
            R.drawable.vip_shop_ic_feature_flashcards to R.string.vip_shop_feature_flashcards,
            R.drawable.vip_shop_ic_feature_recording to R.string.vip_shop_feature_recording,
            R.drawable.vip_shop_ic_feature_exam to R.string.vip_shop_feature_exam_prep
        )
        // Rows are inflated without attaching, then added in list order.
        items.forEach { (iconRes, labelRes) ->
            val item = ItemVipShopFeatureBinding.inflate(layoutInflater, getMViewBind().layoutFeatures, false)
            item.ivIcon.setImageResource(iconRes)
            item.tvLabel.setText(labelRes)
            getMViewBind().layoutFeatures.addView(item.root)
        }
    }

    /** 8 条 Benefits。前 2 条带图标，偶数位带底色，第 3 条（index=2）内嵌 3 个模型。*/
    private fun buildBenefits() {
        listOf(
            R.string.vip_shop_benefit_specialized_ai,
            R.string.vip_shop_benefit_multi_model,
            R.string.vip_shop_benefit_top_models,
            R.string.vip_shop_benefit_recording,
            R.string.vip_shop_benefit_quizzes,
            R.string.vip_shop_benefit_flashcards,
            R.string.vip_shop_benefit_podcasts,
            R.string.vip_shop_benefit_exam_prep
        ).forEachIndexed { index, labelRes ->
            val item = ItemVipShopBenefitBinding.inflate(layoutInflater, getMViewBind().layoutBenefits, false)
            item.tvLabel.setText(labelRes)
            item.ivIcon.isVisible = index < 2
            if (index < 2) {
                item.ivIcon.setImageResource(if (index == 0) R.drawable.vip_shop_ic_fennevan_ai else R.drawable.vip_shop_ic_fennevan_ai_verified)
            }
            // 隔行底色
            if (index % 2 == 0) {
                item.root.shapeDrawableBuilder
                    .setSolidColor(resolveColor(R.color.vip_shop_benefit))
                    .intoBackground()
            }

            if (index == 2) {
                item.layoutModels.isVisible = true
                // Model names are read by icon index, so R.array.vip_shop_models needs at least
                // three entries in the same order as the icons.
                val names = resources.getStringArray(R.array.vip_shop_models)
                listOf(
                    R.drawable.vip_shop_ic_gpt5,
                    R.mipmap.ic_google,
                    R.drawable.vip_shop_ic_claude
                ).forEachIndexed { i, iconRes ->
                    val sub = ItemVipShopModelBinding.inflate(layoutInflater, item.layoutModels, false)
                    sub.ivIcon.setImageResource(iconRes)
                    sub.tvName.setText(names[i])
                    // 第一个图标按文字色着色
                    if (i == 0) sub.ivIcon.imageTintList = ColorStateList.valueOf(resolveColor(R.color.vip_shop_text))
                    item.layoutModels.addView(sub.root)
                }
            }

            getMViewBind().layoutBenefits.addView(item.root)
        }
    }

    /** 6 条评价：正文、头像和作者按下标一一对应。*/
    private fun buildTestimonials() {
        val bodies = listOf(
            R.string.vip_shop_testimonial_1,
            R.string.vip_shop_testimonial_2,
            R.string.vip_shop_testimonial_3,
            R.string.vip_shop_testimonial_4,
            R.string.vip_shop_testimonial_5,
            R.string.vip_shop_testimonial_6
        )
        val avatars = listOf(
            R.drawable.vip_shop_avatar_1,
            R.drawable.vip_shop_avatar_2,
            R.drawable.vip_shop_avatar_3,
            R.drawable.vip_shop_avatar_4,
            R.drawable.vip_shop_avatar_5,
            R.drawable.vip_shop_avatar_6
        )
        // The authors array is read by the same index as bodies and avatars, so it needs at least
        // six entries.
        val names = resources.getStringArray(R.array.vip_shop_authors)
        val list = bodies.mapIndexed { i, resId -> Testimonial(avatars[i], names[i], getString(resId)) }
        val pager = getMViewBind().testimonialPager
        val adapter = TestimonialAdapter(list)
        pager.adapter = adapter
        // One page is kept bound on each side of the current page, so the neighbouring cards shown
        // in the padding are already rendered.
        pager.offscreenPageLimit = 1
        if (!pager.isLaidOut || pager.isLayoutRequested) {
            // 首次 layout 完成前 width=0，等真实宽度出来再计算
            pager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    v.removeOnLayoutChangeListener(this)
                    if (getBindingOrNull()?.testimonialPager !== pager) return
                    sizeTestimonialPager(list)
                }
            })
        } else if (getBindingOrNull()?.testimonialPager === pager) {
            sizeTestimonialPager(list)
        }
        // 视图处于 RESUMED 时自动轮播
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the loop when the view leaves RESUMED and restarts it on
            // return, so the carousel pauses while the page is in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    delay(3000L)
                    // Each step advances from currentItem, so manual swipes shift the cycle.
                    // Starting at 1800 of 6000, about 4200 steps, roughly 3.5 hours at one step
                    // every 3 seconds, remain before the last position.
                    pager.setCurrentItem(pager.currentItem + 1, true)
                }
            }
        }
    }

    data class Testimonial(val avatar: Int, val author: String, val body: String)

    /** 评价轮播适配器：条目数放大为 1000 倍，实现循环滑动。*/
    class TestimonialAdapter(val reviews: List<Testimonial>) : RecyclerView.Adapter<TestimonialAdapter.Holder>() {

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // position % size maps the enlarged position back onto the real list. For example,
            // 1803 % 6 = 3.
            val testimonial = reviews[position % reviews.size]
            holder.binding.avatar.setImageResource(testimonial.avatar)
            holder.binding.author.text = testimonial.author
            holder.binding.body.text = testimonial.body
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemVipShopTestimonialBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The line height is set in pixels with the same 21sp formula that
            // sizeTestimonialPager uses, so measured and rendered heights agree.
            TextViewCompat.setLineHeight(
                binding.body,
                (21 * parent.resources.displayMetrics.scaledDensity + 0.5f).toInt()
            )
            return Holder(binding)
        }

        /**
         * Six reviews give 6000 positions. An empty list gives zero items, so the modulo in
         * onBindViewHolder is never reached.
         */
        override fun getItemCount(): Int = reviews.size * 1000

        class Holder(val binding: ItemVipShopTestimonialBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        fun newInstance(from: String, isUS: Boolean = false, sheet: Boolean = false): VipShopFragment =
            VipShopFragment().apply {
                // The values are kept in the arguments bundle so they survive recreation. The
                // getters above read them back with the same keys.
                arguments = bundleOf("from" to from, "isUS" to isUS, "sheet" to sheet)
            }
    }
}
