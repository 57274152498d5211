/*
 * Shows an onboarding screen that lists five grade choices. Picking one logs events, stores the
 * grade type in the global preferences and starts the product check. The skip text and the back
 * button start the same check with no grade. loadVipProducts waits up to two seconds for the
 * app-wide product list and looks for the plan whose basePlanId is "8000018". From there the user
 * goes to either the VIP purchase page or the main page, and this activity finishes after either.
 * The nested adapter highlights the tapped row and reports it to the activity one second later.
 */
package com.jalvofen.panda.ui.welcome

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.hjq.shape.layout.ShapeConstraintLayout
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.databinding.ActivitySelectGuideBinding
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

class SelectGuideActivity : BaseActivity<SelectGuideViewModel, ActivitySelectGuideBinding>() {

    /**
     * Computed on every access from the runtime class's simple name; used as the log tag in
     * loadVipProducts.
     */
    private val tag: String
        get() = this::class.java.simpleName

    override fun initView(savedInstanceState: Bundle?) {
        setAppearanceLightStatusBars(true)

        // 判断引导类型
        mDatabind.tvTitle.text =
            if (1 == UserIdentityType.STUDENT.value) {
                // The student wording is chosen only when STUDENT's value equals 1; any other
                // value gives the parent wording.
                StringUtils.getString(R.string.what_grade_are_you_in)
            } else {
                StringUtils.getString(R.string.what_grade_is_your_child_in)
            }

        // Skipping passes a null item, so the grade-based VIP flag ends up false unless the price
        // branch sends the user to the VIP page first.
        mDatabind.tvSkip.setOnClickListener {
            skipOnboarding()

        }
        val recyclerView = mDatabind.recyclerView
        // Each GradeItem pairs an icon, a localized label and the UserGuideType value that is
        // later logged and stored; list order is display order.
        val items = listOf(
            GradeItem(
                R.mipmap.ic_guide_primary,
                StringUtils.getString(R.string.primary_school),
                UserGuideType.PRIMARY.value
            ),
            GradeItem(
                R.mipmap.ic_guide_middle,
                StringUtils.getString(R.string.middle_school),
                UserGuideType.MIDDLE.value
            ),
            GradeItem(
                R.mipmap.ic_guide_high,
                StringUtils.getString(R.string.high_school),
                UserGuideType.HIGH.value
            ),
            GradeItem(
                R.mipmap.ic_guide_university,
                StringUtils.getString(R.string.university),
                UserGuideType.UNIVERSITY.value
            ),
            GradeItem(
                R.mipmap.ic_guide_not_school,
                StringUtils.getString(R.string.not_in_school),
                UserGuideType.NOT_SCHOOL.value
            )
        )

        // The position argument is not used here; the callback arrives one second after the tap,
        // from the adapter's delayed post.
        val adapter = GradeAdapter(items) { selectedItem, position ->
            saveGradeSelection(selectedItem)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Passes the same constant 1 that the title check compares, so the role logged agrees with
        // the title branch chosen above.
        logRolePage(1)
        // Back presses are consumed for the life of this activity and never pop it directly; they
        // run the skip path, which ends in finish().
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                skipOnboarding()
            }
        })
    }

    /**
     * A null item means the user skipped. showLoading runs before the coroutine starts, and every
     * exit dismisses the loading indicator again.
     */
    private fun loadVipProducts(item: GradeItem?) {
        showLoading()
        // launchWhenResumed suspends this block while the activity is not resumed, so navigation
        // happens only in the foreground.
        lifecycleScope.launchWhenResumed {
            try {
                LogUtils.debugInfo(tag, "发起请求")
                
                // 1. 启动获取产品列表的异步任务
                val productsDeferred = async { App.qsViewModel.awaitAvailableProducts() }

                // 2. 使用 withTimeoutOrNull 设置 2 秒超时
                val productsRes = withTimeoutOrNull(2000L) {
                    // If two seconds pass first, productsRes is null, which fails the isSuccess
                    // test below and leads to the main page.
                    productsDeferred.await()
                }

                // productsRes is a Kotlin Result, so getOrNull gives null both on failure and on
                // timeout.
                LogUtils.debugInfo(tag, "获取产品，productsRes：${productsRes?.getOrNull()}")
                dismissLoading()

                // 3. 判断获取结果
                if (productsRes?.isSuccess == true &&
                    (productsRes.getOrNull()?.isEmpty() != true)
                ) {

                    // find returns the first plan with that id. If the list came back successful
                    // but null, this is null as well, so the user lands on the main page with
                    // error code 1000.
                    val yearPackage = productsRes.getOrNull()?.find { it.basePlanId == "8000018" }

                    if (yearPackage == null) {
                        FirebaseLogger.logEvent(
                            "Test_OnBoarding_Buy_Interrupt",
                            mapOf("errorMsg" to "产品列表中没有年包产品", "errorCode" to "1000")
                        )
                        openMainPage()
                        return@launchWhenResumed
                    }

                    // Any step of this chain may be null; the analytics event below then records
                    // an empty string.
                    val basePrice = yearPackage.storeDetails
                        ?.basePlanSubscriptionOfferDetails
                        ?.basePlan
                        ?.price
                        ?.formattedPrice

                    LogUtils.debugInfo(
                        tag,
                        "找到产品${yearPackage.basePlanId} ,价格：${basePrice}"
                    )
                    
                    FirebaseLogger.logEvent(
                        "Onboarding_Annual_BasePrice",
                        mapOf("basePrice" to (basePrice ?: ""))
                    )

                    // 判断plus用户
                    if (CacheUtil.isPlusUser()) {
                        // Plus users go to the main page even though products loaded; this check
                        // runs after the price event, so the base-price event is logged for them
                        // too.
                        LogUtils.debugInfo(tag, "用户已订阅,调整首页")
                        FirebaseLogger.logEvent(
                            "Test_OnBoarding_Buy_Interrupt",
                            mapOf("errorMsg" to "用户已订阅", "errorCode" to "1001")
                        )
                        openMainPage()
                        return@launchWhenResumed
                    }


                    // 美国用户$46.99直接跳转vip页面
                    if (basePrice?.contains("$46.99") == true) {
                        // The test is a substring match on the store's formatted text, so both
                        // "$46.99" and "US$46.99" send the user to the VIP page with both flags
                        // true, whatever grade was chosen.
                        LogUtils.debugInfo(tag, "美国用户直接跳转vip页面")
                        openVipPage(true, true)
                        return@launchWhenResumed
                    } else {
                        // True only for the UNIVERSITY or NOT_SCHOOL types; a skipped or other
                        // grade gives false. Example: university picked and price "€49.99" gives
                        // openVipPage(false, true).
                        val isAllowed = item?.let {
                            it.type == UserGuideType.UNIVERSITY.value ||
                                    it.type == UserGuideType.NOT_SCHOOL.value
                        } ?: false

                        openVipPage(
                            isUs = false,
                            isGradeAllowed = isAllowed
                        )
                    }
                } else {
                    // Reached on timeout, on a failed Result, or on an empty list.
                    FirebaseLogger.logEvent(
                        "Test_OnBoarding_Buy_Interrupt",
                        mapOf("errorMsg" to "未获取到产品列表", "errorCode" to "1000")
                    )
                    // 获取失败
                    openMainPage()
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation when the lifecycle ends is not logged as an error
                // and does not open the main page.
                throw e
            } catch (e: Exception) {
                // Any other failure while fetching or reading products is logged as error code
                // 1000 and falls back to the main page.
                LogUtils.debugInfo(tag, "未获取到产品列表,接口异常，$e")
                FirebaseLogger.logEvent(
                    "Test_OnBoarding_Buy_Interrupt",
                    mapOf("errorMsg" to "未获取到产品列表,接口异常", "errorCode" to "1000")
                )
                e.printStackTrace()
                openMainPage()
            }
        }
    }

    private fun skipOnboarding() {
        FirebaseLogger.logEvent("onboarding_identity_page_skip")
        loadVipProducts(null)
    }


    /**
     * The "onBoarding" source string goes to the VIP page; finishing here keeps back from that
     * page from returning to this screen.
     */
    private fun openVipPage(isUs: Boolean, isGradeAllowed: Boolean) {
        // 跳转到vip页面
        VipBuyMoreAIActivity.start(this, "onBoarding", isUs, isGradeAllowed)
        finish()
    }

    private fun openMainPage(){
        // The exception path can reach here without passing the earlier dismissal, so the
        // indicator is cleared again.
        dismissLoading()
        MainActivity.start(this, 0)
        finish()
    }
    companion object {
        /**
         * Preference key under which the chosen grade type is stored as a string.
         */
        private const val KEY_USER_GRADE = "KEY_USER_GRADE"
    }

    /**
     * icon is a drawable resource id; type is the value that is logged and stored.
     */
    data class GradeItem(val icon: Int, val name: String, val type: Int)

    class GradeAdapter(
        private val items: List<GradeItem>,
        private val onItemClick: (GradeItem, Int) -> Unit
    ) : RecyclerView.Adapter<GradeAdapter.ViewHolder>() {

        /**
         * -1 means no row is selected, so every row starts unhighlighted.
         */
        private var selectedPosition: Int = -1

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = itemView.findViewById(R.id.ivGradeIcon)
            val name: TextView = itemView.findViewById(R.id.tvGradeName)
            val layout: ShapeConstraintLayout = itemView.findViewById(R.id.layoutGradeItem)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_grade, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.icon.setImageResource(item.icon)
            holder.name.text = item.name

            // The selected row gets a c_007aff fill with white text; every other row is reset to a
            // white fill with c_111111 text, because recycled holders keep the previous styling.
            if (position == selectedPosition) {
                holder.layout.shapeDrawableBuilder
                    .setSolidColor(ContextCompat.getColor(holder.itemView.context, R.color.c_007aff))
                    .intoBackground()
                holder.name.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            } else {
                holder.layout.shapeDrawableBuilder
                    .setSolidColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                    .intoBackground()
                holder.name.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.c_111111))
            }

            holder.itemView.clickNoRepeat(1000L) {
                val previousItem = selectedPosition
                // Reads the holder's current adapter position at click time rather than the
                // captured position, so the selection follows the row.
                selectedPosition = holder.bindingAdapterPosition
                // Both the old and the new row are rebound, so the old highlight clears and the
                // new one appears.
                notifyItemChanged(previousItem)
                notifyItemChanged(selectedPosition)
                // 延迟1秒回调
                Handler(Looper.getMainLooper()).postDelayed({
                    // selectedPosition is read when the delayed runnable fires, not at tap time,
                    // while item is the one captured at bind.
                    onItemClick(item, selectedPosition)
                }, 1000)
            }
        }

        override fun getItemCount(): Int = items.size
    }


    private fun saveGradeSelection(item: GradeItem) {
        FirebaseLogger.logEvent("onboarding_grade_page_next")
        
        FirebaseLogger.logEvent(
            "onboarding_grade_page_select",
            mapOf("guide" to item.type)
        )

        // Stored as the decimal string of the type value, then the product check runs with this
        // item.
        Preferences.global.putString(KEY_USER_GRADE, item.type.toString())

        loadVipProducts(item)
    }

    private fun logRolePage(type: Int) {


        // Holds the single "role" entry: "students" when type equals STUDENT's value, otherwise
        // "parents".
        val param = mutableMapOf<String, String>()

        param["role"] = if (type == UserIdentityType.STUDENT.value) {
            "students"
        } else {
            "parents"
        }

        FirebaseLogger.logEvent(
            "onboarding_grade_page",
            param
        )
    }
}
