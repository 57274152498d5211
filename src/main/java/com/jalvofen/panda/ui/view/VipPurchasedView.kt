/*
 * Shows a purchased membership: the length of the plan with its unit, a renewal or expiry text,
 * and an optional button to manage or reactivate the subscription. The setVipInfo overloads fill
 * in the length and the time text. initManageEntry reads a SubscriptionInfo to choose the button's
 * text, visibility and click callback. For a cancelled subscription it also overwrites the time
 * text with an expiry label, so calling it after setVipInfo replaces the renewal text passed
 * there. The subscription ID handed to a click callback is the value read when the entry was set
 * up.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.bean.SubscriptionInfo
import com.jalvofen.panda.databinding.ViewVipPurchasedBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

class VipPurchasedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: ViewVipPurchasedBinding =
        ViewVipPurchasedBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Shows whole numbers plainly and other values with at most two decimals. 2.996 rounds to 3
     * within 0.01 and gives "3"; 1.5 formats as "1.50" and trims to "1.5".
     */
    private fun formatPeriod(period: Double): String {
        // 四舍五入到整数
        val roundedPeriod = period.roundToInt()

        // 如果值很接近整数(误差小于0.01),直接显示整数
        if (kotlin.math.abs(period - roundedPeriod) < 0.01) {
            return roundedPeriod.toString()
        }

        // 否则格式化为两位小数并去除尾随零
        val formatted = String.format(Locale.US, "%.2f", period)
        return formatted.trimEnd('0').trimEnd('.')
    }

    private fun formatDate(timestamp: Long): String {
        // The timestamp is in milliseconds, because it goes to Date(long). Zero, negative or
        // failing values give an empty string, and formatExpiryLabel then shows the label alone.
        if (timestamp <= 0L) {
            return ""
        }
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timestamp))
        } catch (_: Exception) {
            ""
        }
    }

    private fun formatExpiryLabel(labelRes: Int, timestamp: Long): String {
        val date = formatDate(timestamp)
        return if (date.isEmpty()) StringUtils.getString(labelRes) else "${StringUtils.getString(labelRes)} $date"
    }

    /**
     * 设置会员信息
     * @param period 会员时长(月数,可以是小数如0.5表示半个月)
     * @param renewTime 续费时间字符串
     */
    fun setVipInfo(period: Double, renewTime: String) {
        binding.tvPurchasedTime.text = renewTime

        // 处理不足一个月的情况,转换成周为单位
        if (period > 0 && period < 1.0) {
            val weeks = (period * 4).roundToInt() // 一个月按4周计算
            binding.tvPurchasedMoth.text = max(1, weeks).toString()
            binding.tvPurchasedMothUnit.text = StringUtils.getString(R.string.week_text)
        } else {
            // 大于等于1个月,正常显示
            val months = if (period > 0) period else 1.0 // 兼容传0的情况,默认显示1个月
            binding.tvPurchasedMoth.text = formatPeriod(months)
            // Exactly 1 takes the singular unit; 1.5 takes the plural.
            binding.tvPurchasedMothUnit.text = if (months > 1) {
                StringUtils.getString(R.string.months)
            } else {
                StringUtils.getString(R.string.month)
            }
        }
    }

    /**
     * 设置会员信息
     * @param months 会员月数
     * @param renewTime 续费时间字符串
     */
    fun setVipInfo(months: Int, renewTime: String) {
        binding.tvPurchasedMoth.text = months.toString()
        binding.tvPurchasedTime.text = renewTime

        // 设置单位文本
        if (months > 1) {
            binding.tvPurchasedMothUnit.text = StringUtils.getString(R.string.months)
        } else {
            binding.tvPurchasedMothUnit.text = StringUtils.getString(R.string.month)
        }
    }

    /**
     * 设置会员信息
     * @param months 会员月数
     * @param renewTime 续费时间字符串
     * @param isActive 是否可用
     */
    fun setVipInfo(months: Int, renewTime: String, isActive: Boolean = true) {
        setVipInfo(months, renewTime)

        // 同时处理按钮的可用状态
        binding.root.isEnabled = isActive
    }


    /**
     * 配置会员管理按钮
     * 根据订阅信息自动控制按钮显示和文本
     */
    fun initManageEntry(
        backendInfo: SubscriptionInfo,
        onManageClick: (String) -> Unit,
        onReactivateClick: (String) -> Unit,
    ) {
        // For a cancelled subscription, the button offers reactivation only if canReactivateViaSp
        // allows it and an ID exists; otherwise it is hidden.
        if (backendInfo.isCancel) {
            binding.tvPurchasedTime.text = formatExpiryLabel(R.string.expires_on, backendInfo.expiredTimestamp)
            if (!backendInfo.canReactivateViaSp()) {
                binding.tvManageSubscription.visibility = GONE
                return
            }
            // A local copy lets the null check smart-cast the value, and the click lambda captures
            // this non-null ID.
            val spSubscriptionId = backendInfo.spSubscriptionId
            if (spSubscriptionId == null) {
                binding.tvManageSubscription.visibility = GONE
                return
            }
            binding.tvManageSubscription.text = StringUtils.getString(R.string.reactivate_subscription)
            binding.tvManageSubscription.visibility = VISIBLE
            binding.tvManageSubscription.clickNoRepeat {
                onReactivateClick.invoke(spSubscriptionId)
            }
        } else {
            // 按钮显示/隐藏
            if (!backendInfo.canCancelViaSp()) {
                binding.tvManageSubscription.visibility = GONE
                return
            }
            val spSubscriptionId = backendInfo.spSubscriptionId
            if (spSubscriptionId == null) {
                binding.tvManageSubscription.visibility = GONE
                return
            }
            binding.tvManageSubscription.text = StringUtils.getString(R.string.manage_subscription)
            binding.tvManageSubscription.visibility = VISIBLE
            binding.tvManageSubscription.clickNoRepeat {
                onManageClick.invoke(spSubscriptionId)
            }
        }
    }

    fun setManagerGone() {
        binding.tvManageSubscription.visibility = GONE
    }

    /**
     * 设置点击事件
     */
    fun setOnVipPurchasedClickListener(listener: () -> Unit) {
        binding.root.setOnClickListener {
            listener.invoke()
        }
    }
}
