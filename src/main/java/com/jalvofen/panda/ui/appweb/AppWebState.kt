/*
 * Tracks one WebView's session state, tied to the uid given at construction: link throttling, a
 * single-instance paywall flag and two membership values. knownMembership detects changes in the
 * membership being shown, while checkedMembership deduplicates membership writes. Both start as
 * null, so the first report is handled differently by each. tryOpenPaywall sets the paywall flag,
 * and only onPaywallClosed or a successful resumeConfirmedPaywall clears it.
 */
package com.jalvofen.panda.ui.appweb

/**
 * App WebView 当前一次生命周期内的账号、会员和打开频率状态。
 *
 * 状态绑定到创建时的账号。
 */
internal class AppWebState(private val sessionUid: String) {
    private var lastOpenedAtMs: Long? = null
    private var paywallOpen = false
    private var knownMembership: Boolean? = null
    private var checkedMembership: Boolean? = null

    /** 判断支付页是否已经由当前页面打开。 */
    fun isPaywallOpen() = paywallOpen

    /** 判断事件仍属于拥有该 WebView 的账号。 */
    fun isSameAccount(currentUid: String?) = currentUid == sessionUid

    /**
     * 记录当前呈现的会员状态。
     *
     * @return true 表示状态相对上次记录发生了变化。
     */
    fun onMembershipChanged(isMember: Boolean): Boolean {
        val previous = knownMembership
        knownMembership = isMember
        // The first record never counts as a change. Null then true returns false, and true then
        // false returns true.
        return previous != null && previous != isMember
    }

    /**
     * 根据 Backend 与 Qonversion 的结果确认会员状态。
     *
     * 两者均不确定时清除已检查记录并返回 false；否则在会员状态变化，
     * 或购买后恢复且 Backend 确认开通时返回 true。
     */
    fun onMembershipConfirmed(
        backendActive: Boolean?,
        qonversionActive: Boolean = false,
        resumeAfterPurchase: Boolean = false,
    ): Boolean {
        // When nothing is known, only checkedMembership is cleared, so the next
        // shouldCheckMembership call reports a change whatever value it gets.
        if (backendActive == null && !qonversionActive) {
            checkedMembership = null
            return false
        }
        // Either source can grant membership. For example, backend false with Qonversion true
        // records true.
        val membershipChanged = onMembershipChanged(backendActive == true || qonversionActive)
        // After a purchase, backend confirmation returns true even when membership was already
        // recorded as true.
        val purchaseGranted = resumeAfterPurchase && backendActive == true
        return membershipChanged || purchaseGranted
    }

    /** 关闭当前支付页，释放单实例保护。 */
    fun onPaywallClosed() {
        paywallOpen = false
    }

    /**
     * 支付页打开且账号、来源一致时生成恢复动作。
     *
     * 写作页重新加载，Tutor 页通知原请求；生成成功时标记会员并关闭支付页。
     */
    internal fun resumeConfirmedPaywall(
        currentUid: String?,
        currentUrl: String?,
        origin: String,
        destination: AppWebDestination,
        requestId: String? = null,
        source: String? = null,
    ): AppWebPaywallResume? {
        // Any failed check returns null and leaves the paywall open.
        if (!paywallOpen || !isSameAccount(currentUid)) return null
        if (!AppWebUrls.isSameOrigin(currentUrl, origin)) return null

        val result = if (destination.isWriting()) {
            // 基于当前 URL 生成重新加载地址。
            val resumeUrl = AppWebUrls.paymentResumeUrl(currentUrl, origin, true)
                ?: return null
            AppWebPaywallResume.Reload(resumeUrl)
        } else if (
            destination == AppWebDestination.TUTOR &&
            !requestId.isNullOrBlank() &&
            source != null &&
            source in setOf("tutor_daily_free_limit", "tutor_pdf_export")
        ) {
            AppWebPaywallResume.NotifyTutor(requestId, source)
        } else {
            return null
        }

        // Seeding and closing happen only once a resume action exists. An unusable resume URL
        // returns null earlier and leaves the state unchanged.
        seedMembership(true)
        onPaywallClosed()
        return result
    }

    /** 预置已知与已检查的会员状态。 */
    fun seedMembership(isMember: Boolean) {
        knownMembership = isMember
        checkedMembership = isMember
    }

    /**
     * 决定会员状态是否需要写入。
     *
     * 状态变化必须立即处理；相同状态不重复写入，除非显式要求强制重试。
     */
    fun shouldCheckMembership(isMember: Boolean, force: Boolean): Boolean {
        // Example: with checkedMembership null, isMember false returns true. A second false
        // returns false unless force is set.
        val changed = checkedMembership != isMember
        checkedMembership = isMember
        return changed || force
    }

    /** 仅允许前台、间隔足够且非重复的链接进入分发。 */
    fun tryOpenLink(nowMs: Long, isForeground: Boolean): Boolean {
        if (!isForeground) return false
        val lastOpenedAt = lastOpenedAtMs
        // If the last open was at 5000, a call at 5999 is rejected and one at 6000 passes. A
        // negative gap, as when the clock moves back, also passes.
        if (lastOpenedAt != null && nowMs - lastOpenedAt in 0 until LINK_OPEN_INTERVAL_MS) return false

        // 记录本次尝试时间，间隔内的重复链接会被忽略。
        lastOpenedAtMs = nowMs
        return true
    }

    /** 仅允许前台同账号打开一个支付页实例。 */
    fun tryOpenPaywall(currentUid: String?, isForeground: Boolean): Boolean {
        if (paywallOpen || !isForeground || !isSameAccount(currentUid)) return false
        // The flag is held until onPaywallClosed or resumeConfirmedPaywall runs, so any second
        // request in between is refused.
        paywallOpen = true
        return true
    }

    companion object {
        const val LINK_OPEN_INTERVAL_MS = 1_000L
    }
}
