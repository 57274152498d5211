/*
 * Hosts the main tabbed screen: a fragment container whose tab fragments are tagged
 * "newHomeTab:<index>", a bottom navigation bar and a separate camera button that opens Solve (tab
 * 0). Tab requests from the bar, the camera button, the launch intent, deep links and the
 * "switchMainTabIndex" bus event all go through selectTab. selectTab sends tabs 1/2 to another
 * activity, sends 5/6 through an access gate when no verified account exists, and otherwise calls
 * showTab, which hides, shows or removes tab fragments in one commitNow transaction. The writing
 * and exam-prep fragments store the uid they were built for, and are dropped and rebuilt when the
 * verified uid changes. The bar's measured height is cached and applied as bottom padding on the
 * container and as a margin on the Solve page, which the bar hides and which slides in and out
 * with animations.
 */
package com.jalvofen.panda.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.ad.AppOpenAdPreloader
import com.jalvofen.panda.app.gate.DenyReason
import com.jalvofen.panda.app.gate.StudyAccessGate
import com.jalvofen.panda.app.util.AppReviewManager
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.TimeMonitorUtil
import com.jalvofen.panda.databinding.ActivityMainBinding
import com.jalvofen.panda.ui.appweb.AppHomePrefetcher
import com.jalvofen.panda.ui.appweb.AppWebDestination
import com.jalvofen.panda.ui.appweb.AppWebFragment
import com.jalvofen.panda.ui.examprep.ExamPrepActivity
import com.jalvofen.panda.ui.examprep.ExamPrepHomeFragment
import com.jalvofen.panda.ui.examprep.ExamPrepLocation
import com.jalvofen.panda.ui.examprep.ExamPrepRoute
import com.jalvofen.panda.ui.login.qr.QrLoginActivity
import com.jalvofen.panda.ui.main.home.HomeHistoryChatActivity
import com.jalvofen.panda.ui.main.home.NewHomeFragment
import com.jalvofen.panda.ui.main.home.NewHomeNavigation
import com.jalvofen.panda.ui.main.me.MeFragment
import com.jalvofen.panda.ui.main.scan.ScanFragment
import com.jalvofen.panda.ui.view.GoodReviewDialogV2
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.ui.welcome.onboarding.OnboardingSync
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Tab 索引：0 Solve，1/2 历史聊天页，3 我的，4 首页，5 写作，6 考试准备
 */
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    private val logTag = "MainActivity"

    /**
     * Assigned in initView before the first selectTab; methods that may run earlier check
     * isInitialized instead of touching it.
     */
    private lateinit var bottomNavigation: BottomNavigationView

    /**
     * Uid the pre-built writing fragment was created for; refreshWritingTab compares it with the
     * current verified uid, and closeWritingTab resets it to null.
     */
    private var homeTabUid: String? = null

    /**
     * The trailing block selects tab 5. selectTab reaches showTab(5) only when getVerifiedUid() is
     * non-null; otherwise it launches this gate again. showHomeGateError handles denials.
     */
    private val writingGate = StudyAccessGate(
        this,
        AppWebDestination.WRITING_HUMANIZER.gateKey,
        false,
        ::showHomeGateError,
    ) {
        selectTab(5)
    }

    /**
     * Tab that was visible when the exam-prep gate was launched; the gate block opens exam prep
     * only if the user is still on that same tab.
     */
    private var examPrepReturnTab: Int? = null

    /**
     * Verified uid at gate launch, possibly null; compared with the current user before exam prep
     * is opened.
     */
    private var examPrepReturnUid: String? = null

    private val examPrepGate = StudyAccessGate(
        this,
        "home_exam_prep",
        false,
        ::showHomeGateError,
    ) {
        // The tab is read and cleared before the coroutine starts, so a later run of this block
        // without a new launchExamPrepGate sees null and opens nothing.
        val returnTab = examPrepReturnTab
        val returnUid = examPrepReturnUid
        examPrepReturnTab = null
        lifecycleScope.launch {
            // withResumed waits until the activity is resumed, so the fragment transactions in
            // openExamPrepPage are not run while state is saved.
            withResumed {
                val user = UserManager.getUserInfo()
                val sameVisibleTab = returnTab != null && returnTab == currentTab
                val sameLifecycle = !isFinishing
                // A null launch uid means no verified account existed when the gate started, so
                // any current account is accepted; otherwise the account must be unchanged.
                val sameAccount = returnUid == null || returnUid == user?.userId
                // If both the Firebase uid and the app user id are null this check passes, but
                // openExamPrepPage still returns at once because getVerifiedUid() is null.
                if (sameVisibleTab && sameLifecycle && sameAccount &&
                    FirebaseAuth.getInstance().currentUser?.uid == user?.userId
                ) {
                    openExamPrepPage()
                }
            }
        }
    }

    /**
     * Tab 4 作为主页根页，系统返回时直接退出 App，而不是回到默认 tab 0。
     */
    private val homeBackCallback = object : OnBackPressedCallback(false) {
        // Enabled by syncNavMenuSelection on every tab except 4. While it is disabled, back falls
        // through to the next callback or the activity's default handling.
        override fun handleOnBackPressed() {
            if (currentTab == 0) {
                closeSolvePage()
            } else {
                selectTab(4)
            }
        }
    }

    /**
     * 缓存的底部导航栏高度（px）
     */
    private var bottomNavHeight = 0

    /**
     * Solve 点击时的来源 tab 默认都是4(首页)
     */
    private var solveSourceTab = 4

    /**
     * -1 until the first showTab runs; selectTab uses a negative value to put Home underneath
     * before routing away.
     */
    private var currentTab = -1

    /**
     * 应该这个权限只申请一次 ，仅在 MainActivity 中使用
     */
    private var cameraPermissionPending = true

    /**
     * 请求相机权限，仅首次调用时真正发起申请
     */
    private suspend fun requestCameraPermission() = suspendCancellableCoroutine<Unit> { continuation ->
        if (!cameraPermissionPending) {
            if (continuation.isActive) continuation.resume(Unit)
            return@suspendCancellableCoroutine
        }
        // Cleared before the request is sent, so a second call made while the system dialog is
        // open returns straight away instead of asking twice.
        cameraPermissionPending = false
        if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            XXPermissions.with(this).permission(Manifest.permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onDenied(permissions: MutableList<String?>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            if (continuation.isActive) continuation.resume(Unit)
                            showRequestPermissionDialog()
                        }
                        Log.d(logTag, "onDenied :$permissions, doNotAskAgain: $doNotAskAgain")
                        FirebaseLogger.logEvent("Camera_Request_deny")
                    }

                    override fun onGranted(permissions: MutableList<String?>, allGranted: Boolean) {
                        Log.d(logTag, "onGranted :$allGranted")
                        // Only CAMERA is requested, so allGranted false means the camera was not
                        // granted and the camera isn't started.
                        if (!allGranted) return
                        getScanFragment()?.startCamera()
                        FirebaseLogger.logEvent("Camera_Request_Allow")
                    }

                })
            FirebaseLogger.logEvent("Camera_Request")
        } else if (continuation.isActive) {
            continuation.resume(Unit)
        }

    }

    companion object {
        const val KEY_MAIN_USER_LOGIN = "key_main_user_login"

        /**
         * 启动主页面
         *
         * @param context
         * @param tabIndex 要显示的Tab索引（可选），如果为null则使用默认Tab
         */
        fun start(context: Context, tabIndex: Int? = null) {
            val starter = Intent(context, MainActivity::class.java)
            tabIndex?.let {
                starter.putExtra("extra_tab_index", it)
            }
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(starter)
            Log.d("MainActivity", "EXTRA_TAB_INDEX:$tabIndex")
        }
    }

    /**
     * Order matters here: bottomNavigation, the back callback, the insets and the item listener
     * are all set before the first selectTab, because showTab's syncNavMenuSelection uses
     * bottomNavigation without an isInitialized check.
     */
    override fun initView(savedInstanceState: Bundle?) {
        OnboardingSync.observe(this)

        mDatabind.bottomNavigationChat.visibility = View.VISIBLE

        bottomNavigation = mDatabind.bottomNavigationChat
        bottomNavigation.also { bottomNav ->
            bottomNav.itemIconTintList = null
            /**
             * 恢复 Solve 的来源 tab
             */
            solveSourceTab = savedInstanceState?.getInt("key_solve_source_tab", 4) ?: 4

            bottomNav.setItemHorizontalTranslationEnabled(false)
            bottomNav.setItemActiveIndicatorEnabled(false)
            // Converts 20dp to pixels; for example, density 2.75 gives 55 px.
            bottomNav.itemIconSize = (20 * resources.displayMetrics.density).toInt()
            bottomNav.itemTextAppearanceActive = R.style.EPHomeTabLabel
            bottomNav.itemTextAppearanceInactive = R.style.EPHomeTabLabel
            val scanItem = bottomNav.menu.findItem(R.id.scan)
            // The scan item keeps its menu slot but draws no icon; the visible camera control is
            // the separate newHomeCamera view.
            scanItem.icon = ColorDrawable(Color.TRANSPARENT)
            mDatabind.newHomeCamera.isVisible = true
            mDatabind.newHomeCamera.setOnClickListener {
                selectTab(0)
            }
            // Dims the button to 0.7 alpha while pressed and returns false, so the click listener
            // above still receives the tap.
            mDatabind.newHomeCamera.setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> view.alpha = 0.7f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
                }
                false
            }
            // Registered with this activity as lifecycle owner; syncNavMenuSelection toggles its
            // enabled state on every tab change.
            onBackPressedDispatcher.addCallback(this, homeBackCallback)

            setupWindowInsets()
            // 监听底部导航栏布局变化，实时更新高度
            addLayoutListener()

            // Returning true lets the bar check the tapped item. Writing and exam-prep return
            // false, so the old item stays checked until the gate passes and showTab calls
            // syncNavMenuSelection.
            bottomNav.setOnItemSelectedListener { item ->
                FirebaseLogger.logEvent("Tab_Clicked")
                when (item.itemId) {
                    R.id.scan -> {
                        selectTab(0)
                        true
                    }
                    R.id.newHome -> {
                        selectTab(4)
                        true
                    }
                    R.id.newWriting -> {
                        writingGate.launch()
                        false
                    }
                    R.id.newExamPrep -> {
                        launchExamPrepGate()
                        false
                    }
                    R.id.me -> {
                        selectTab(3)
                        true
                    }
                    else -> false
                }
            }

            // 获取Tab索引：优先从savedInstanceState恢复，否则从Intent Extra获取
            val tabIndex = when {
                // Saved state wins over the intent extra. It holds currentTab, which can be -1 if
                // state was saved before any tab was shown.
                savedInstanceState != null ->
                    savedInstanceState.getInt("key_tab_index")
                intent.hasExtra("extra_tab_index") ->
                    intent.getIntExtra("extra_tab_index", 4)
                else -> null
            }
            // 设置初始Tab
            val initialTabIndex = NewHomeNavigation.initialPage(tabIndex)
            selectTab(initialTabIndex)
            // 账号变化时刷新写作页，避免沿用其他账号的实例
            mDatabind.homeTabsHost.post { refreshWritingTab() }
            lifecycleScope.launch {
                UserManager.userEventFlow.collect {
                    mDatabind.homeTabsHost.post { refreshWritingTab() }
                }
            }
            // 处理来自其他应用的深链接参数
            if (savedInstanceState == null) {
                handleDeepLink(intent)
            }
        }

        SNAnalytics.logAppFirstOpen()
        val reviewType = mViewModel.reviewType
        reviewType.observe(this) { event ->
            event.getContentIfNotHandled()?.let { type -> showGoodReviewDialog(type) }
        }
        // 订阅 Tab 切换事件
        LiveEventBus.get("switchMainTabIndex", Int::class.java).observe(this) {
            selectTab(it)
        }
        measureAdPreload()
    }

    /**
     * 测量广告预加载时间
     */
    private fun measureAdPreload() {
        // The preload call is timed inside the measured block and is skipped entirely when AdGate
        // reports ads disabled.
        TimeMonitorUtil.measureTime("加载广告") {
            if (!AdGate.isAdDisabled()) {
                AppOpenAdPreloader.preloadAds()
            }
        }
    }

    /**
     * Invalid indexes are ignored. Tabs 1/2 open HomeHistoryChatActivity. Tabs 5/6 without a
     * verified uid launch their gate instead of switching. When nothing has been shown yet
     * (currentTab -1), Home is shown first so the activity has content behind the other screen or
     * gate.
     */
    private fun selectTab(index: Int) {
        if (!NewHomeNavigation.isValidPage(index)) {
            return
        }
        if (index == 1 || index == 2) {
            if (currentTab < 0) {
                showTab(4)
            }
            HomeHistoryChatActivity.start(this, index)
        } else if (index == 6 && getVerifiedUid() == null) {
            if (currentTab < 0) {
                showTab(4)
            }
            launchExamPrepGate()
        } else if (index == 5 && getVerifiedUid() == null) {
            if (currentTab < 0) {
                showTab(4)
            }
            writingGate.launch()
        } else {
            showTab(index)
        }
    }

    /**
     * Tab 0 is the only tab that hides the bar; the padding comes from bottomNavigationHeight,
     * which itself returns 0 on Solve.
     */
    private fun toggleBottomNavVisibility() {
        // 标记是否隐藏底部导航栏（唯一判定标准：当前Tab是否为Solve页）
        val shouldHideNav = currentTab == 0

        // 更新底部导航栏可见性
        bottomNavigation.isVisible = !shouldHideNav

        // 更新【底部中间相机按钮】可见性（与底部导航联动，避免状态不一致）
        mDatabind.newHomeCamera.isVisible = !shouldHideNav

        // 更新主内容区域的底部间距：Solve页填充0，其他页填充导航栏高度
        mDatabind.homeTabsHost.setPadding(0, 0, 0, if (shouldHideNav) 0 else bottomNavigationHeight)

        // 联动通知ScanFragment更新Surface底部距离（填充同款高度）
        if (shouldHideNav) {
            getScanFragment()?.updateBottomMargin(0)
        } else {
            // 延迟1帧同步高度，确保布局测量完成
            bottomNavigation.post {
                syncBottomOverlayHeights("closeSolve")
            }
        }
    }

    /**
     * 根据当前选中的Tab，切换底部导航栏的整体样式
     * 包括：背景色、文字选中/默认颜色、图标选中/默认颜色
     * @param index 当前选中的Tab索引
     */
    private fun changeBottomNavStyle(index: Int) {
        // 边界判断：无效索引直接返回
        if (!NewHomeNavigation.isValidPage(index)) {
            return
        }
        if (!::bottomNavigation.isInitialized) {
            return
        }
        val bottomNavView = bottomNavigation
        try {
            bottomNavView.setBackgroundColor(getColor(R.color.ep_home_nav_background))
            bottomNavView.itemTextColor = ContextCompat.getColorStateList(this, R.color.home_nav_text_selector_color)
            bottomNavView.itemIconTintList = ContextCompat.getColorStateList(this, R.color.home_nav_icon_selector_color)
            mDatabind.newHomeCamera.isSelected = index == 0
            updateStatusBarAppearance()
            syncBottomOverlayHeights("tab$index")

            // 导航栏可能尚未完成测量，只有未测量时才再次同步。
            if (bottomNavView.height <= 0) {
                bottomNavView.post {
                    syncBottomOverlayHeights("tab${index}_retry")
                }
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(logTag, "changeBottomNavStyle 异常: position=$index")
            e.printStackTrace()
        }
    }

    /**
     * Only the deep link is routed here; an "extra_tab_index" in the new intent is not read.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // 处理来自其他应用的深链接参数
        handleDeepLink(intent)
    }

    /**
     * Rechecks the camera permission and the review prompt, and reruns the writing-tab refresh so
     * an account change made while the activity was paused is picked up.
     */
    override fun onResume() {
        super.onResume()
        checkRequestDialog()
        updateStatusBarAppearance()
        mDatabind.homeTabsHost.post { refreshWritingTab() }
    }

    /**
     * currentTab can be -1 here if no tab was shown yet; initView passes that value to
     * NewHomeNavigation.initialPage on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 保存当前Tab索引
        outState.putInt("key_tab_index", currentTab)
        // 保存 solve 来源tab
        outState.putInt("key_solve_source_tab", solveSourceTab)
    }

    /**
     * On Solve the review check waits until requestCameraPermission resumes. If the permission
     * step throws, the review check is skipped for this resume.
     */
    private fun checkRequestDialog() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                if (currentTab == 0) {
                    requestCameraPermission()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                android.util.Log.e("MainActivity", "checkRequestDialog error", e)
                return@launch
            }

            try {
                mViewModel.checkAndShowReview()
            } catch (e: Exception) {
                e.printStackTrace()
                android.util.Log.e("MainActivity", "checkRequestDialog error", e)
            }
        }
    }

    /**
     * Returns the Firebase uid only when UserManager reports a real login whose userId equals it.
     * For example, Firebase "a" with app user "b" gives null, and so does no Firebase user.
     */
    private fun getVerifiedUid(): String? {
        val firebaseUserId = FirebaseAuth.getInstance().currentUser?.uid ?: return null
        val appSession = UserManager.takeIf { it.isRealLoggedIn() }?.getUserInfo()?.userId
        return firebaseUserId.takeIf { it == appSession }
    }

    /**
     * 按当前 Tab 同步底部导航的选中项，并只在非首页时拦截返回键。
     */
    private fun syncNavMenuSelection(index: Int) {
        // Tabs 1, 2, 4 and any other value check the Home item, since 1/2 open a separate activity
        // and have no menu item of their own.
        val selectedItemId = when (index) {
            0 -> R.id.scan
            3 -> R.id.me
            5 -> R.id.newWriting
            6 -> R.id.newExamPrep
            else -> R.id.newHome
        }
        bottomNavigation.menu.findItem(selectedItemId).isChecked = true
        homeBackCallback.isEnabled = index != 4
    }

    /**
     * Stores the visible tab and uid before launching, so the gate block can check that neither
     * changed before opening exam prep.
     */
    private fun launchExamPrepGate() {
        examPrepReturnTab = currentTab
        examPrepReturnUid = getVerifiedUid()
        examPrepGate.launch()
    }

    /** 创建 Tab 对应的 Fragment；写作页不在这里创建，考试页需要已验证的账号。 */
    private fun createTabFragment(index: Int): Fragment? {
        return when (index) {
            0 -> ScanFragment()
            4 -> NewHomeFragment()
            3 -> MeFragment()
            6 -> {
                val fragment = ExamPrepHomeFragment()
                val tabUid = getVerifiedUid() ?: return null
                fragment.arguments = Bundle().apply {
                    putString("tabUid", tabUid)
                }
                fragment
            }
            else -> null
        }
    }

    /**
     * @param index 要切换到的Tab索引
     * @param exitingScan 正在退出动画中的 ScanFragment，切换时不会被移除
     */
    private fun showTab(index: Int, exitingScan: ScanFragment? = null) {
        // commitNow cannot run after state is saved, so the switch is dropped rather than
        // attempted on a saved or dying activity.
        if (supportFragmentManager.isStateSaved || isFinishing || isDestroyed) {
            return
        }
        // Leaving Solve for Solve is not an entry. From a fresh start (currentTab -1)
        // solveSourceTab keeps its restored or default value.
        val enteringSolve = index == 0 && currentTab != index
        if (enteringSolve && currentTab >= 0) {
            solveSourceTab = currentTab
        }
        // Ensures the writing fragment exists and matches the current uid before the tag lookup
        // below; with no verified uid none exists and the switch stops.
        if (index == 5) {
            refreshWritingTab()
        }
        // Drops an exam fragment built for another account, so the lookup below misses and
        // createTabFragment builds one for the current uid.
        if (index == 6) {
            removeExamPrepFragment()
        }
        val tag = getTabTag(index)
        val targetFragment = supportFragmentManager.findFragmentByTag(tag) ?: createTabFragment(index) ?: return
        val previousTab = currentTab
        // Set true only while a Solve exit animation is in flight; closeSolvePage rejects repeat
        // calls while it is true.
        scanExiting = exitingScan != null
        // Stops any running slide on the Solve view and resets the host's translation, so the new
        // tab starts unshifted.
        getScanFragment()?.view?.let { view ->
            view.animate().withEndAction(null).cancel()
        }
        mDatabind.homeTabsHost.let { host ->
            host.animate().cancel()
            host.translationY = 0f
        }
        // Set before the transaction so syncNavMenuSelection, the styling and the padding code
        // below all see the new tab.
        currentTab = index

        supportFragmentManager.beginTransaction().apply {
            // 只处理 MainActivity 直接管理的 Tab。
            val tabFragments = supportFragmentManager.fragments.filter { fragment ->
                fragment.tag?.startsWith("newHomeTab:") == true && fragment !== targetFragment
            }
            tabFragments.forEach { fragment ->
                if (fragment === exitingScan) {
                    return@forEach
                }
                // Because Solve is removed rather than hidden, every entry to tab 0 finds no
                // tagged fragment and builds a new ScanFragment.
                if (fragment is ScanFragment) {
                    // Solve 不隐藏，直接移除
                    remove(fragment)
                } else {
                    // Hidden tabs are capped at STARTED, so only the visible tab reaches RESUMED.
                    hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                }
            }

            if (!targetFragment.isAdded) {
                add(R.id.homeTabsHost, targetFragment, tag)
            }
            show(targetFragment).setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)
            // Synchronous commit, so targetFragment.view exists for the slide-in below and later
            // tag lookups see the new state.
            commitNow()
        }
        syncNavMenuSelection(index)
        changeBottomNavStyle(index)
        // 关键：切换Tab后，动态调整主内容和底部导航栏的可见性及间距（核心适配逻辑）
        toggleBottomNavVisibility()

        if (enteringSolve) {
            // Solve starts one container height below its place and slides up over 350 ms on a
            // decelerating curve.
            targetFragment.view?.translationY = mDatabind.homeTabsHost.height.toFloat()
            targetFragment.view?.animate()?.translationY(0f)?.setDuration(350L)?.setInterpolator(PathInterpolator(0.16f, 1f, 0.3f, 1f))?.start()
        }

        // 切换后的后置逻辑
        if (currentTab != previousTab) {
            when (index) {
                0 -> {
                    FirebaseLogger.logEvent("Home_Record")
                    lifecycleScope.launch { requestCameraPermission() }
                }
                3 -> FirebaseLogger.logEvent("Home_ME")
            }
            mViewModel.refreshPurchaseInfo(index)
        }
    }

    /**
     * Public entry point; it goes through selectTab, so tabs 1/2 and the account gates are handled
     * the same way as bar taps.
     */
    fun openHomePage(index: Int) {
        selectTab(index)
    }

    /**
     * With epId it opens the plan screen in ExamPrepActivity. Without it, it rebuilds the exam tab
     * if its stored uid doesn't match and then shows tab 6. Calls are ignored when no verified uid
     * exists.
     */
    fun openExamPrepPage(epId: String? = null) {
        if (supportFragmentManager.isStateSaved || isFinishing || isDestroyed) {
            return
        }
        if (getVerifiedUid() == null) {
            return
        }
        val location = epId?.let { ExamPrepLocation(it) }
        if (location != null) {
            openExamPrepPlan(location)
            return
        }
        // 先移除与当前账号不匹配的考试页实例
        removeExamPrepFragment()
        showTab(6)
    }

    /**
     * Keeps the exam fragment only when it is an ExamPrepHomeFragment whose "tabUid" equals the
     * verified uid. It is also removed when no one is verified, and if tab 6 was visible Home is
     * shown instead.
     */
    private fun removeExamPrepFragment() {
        val examPrepFragment = supportFragmentManager.findFragmentByTag(getTabTag(6)) ?: return
        val verifiedUid = getVerifiedUid()
        if (examPrepFragment is ExamPrepHomeFragment && verifiedUid != null && examPrepFragment.arguments?.getString("tabUid") == verifiedUid) {
            return
        }
        supportFragmentManager.beginTransaction().remove(examPrepFragment).commitNow()
        if (currentTab == 6) {
            showTab(4)
        }
    }

    /**
     * Example: a fragment built for uid "a" while the verified uid is now "b" is removed, and a
     * new one is added for "b", hidden and capped at STARTED. With no verified uid the fragment is
     * removed and not rebuilt, so selectTab(5) goes to the gate instead. The exam tab is checked
     * on the same pass.
     */
    private fun refreshWritingTab() {
        if (supportFragmentManager.isStateSaved || isFinishing || isDestroyed) {
            return
        }
        removeExamPrepFragment()
        val expectedUid = getVerifiedUid()
        val tag = getTabTag(5)
        val existingFragment = supportFragmentManager.findFragmentByTag(tag)
        // After recreation homeTabUid starts null, so the uid stored in the restored fragment's
        // arguments is used instead.
        val previousUid = homeTabUid ?: existingFragment?.arguments?.getString("tabUid")
        if (existingFragment != null && previousUid != expectedUid) {
            supportFragmentManager.beginTransaction().remove(existingFragment).commitNow()
            if (currentTab == 5) {
                showTab(4)
            }
        }
        // Recorded even when null, so a later login counts as a change from null.
        homeTabUid = expectedUid
        // Called on every pass with the current verified uid, including null.
        AppHomePrefetcher.schedule(applicationContext, expectedUid)
        if (expectedUid == null || supportFragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        val fragment = AppWebFragment.newInstance(
            destination = AppWebDestination.WRITING_HUMANIZER,
            sourceTab = "home",
            printable = true,
        )
        // This stored uid is the fallback read into previousUid after recreation.
        fragment.requireArguments().putString("tabUid", expectedUid)
        // Pre-added hidden at STARTED, so showTab(5) only has to show it and raise it to RESUMED.
        supportFragmentManager.beginTransaction()
            .add(R.id.homeTabsHost, fragment, tag)
            .hide(fragment)
            .setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            .commitNow()
    }

    /**
     * 关闭写作页
     */
    fun closeWritingTab(fragment: AppWebFragment) {
        // Posted so the removal runs after the caller's current work; the same state guards as
        // showTab apply when it runs.
        mDatabind.homeTabsHost.post {
            if (supportFragmentManager.isStateSaved || isFinishing || isDestroyed) {
                return@post
            }
            if (fragment.isAdded) {
                supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitNow()
            }
            if (currentTab == 5) {
                showTab(4)
            }
            // With the fragment gone and homeTabUid null, the next refreshWritingTab builds a
            // fresh instance for the verified uid.
            homeTabUid = null
        }
    }

    /**
     * Starts ExamPrepActivity on the plan route only for a verified account and an activity that
     * is not finishing or destroyed.
     */
    fun openExamPrepPlan(location: ExamPrepLocation) {
        if (getVerifiedUid() == null) {
            return
        }
        if (isFinishing || isDestroyed) {
            return
        }
        ExamPrepActivity.start(this, ExamPrepRoute.plan(location))
    }

    private var scanExiting = false

    /**
     * The return tab is solveSourceTab if it is 3, 4, 5 or 6, otherwise 4, and 5/6 fall back to 4
     * without a verified uid. Example: Solve entered from Writing (5), then signed out, returns to
     * 4. In the takeIf condition && binds tighter than ||, so tabs 3 and 4 always pass.
     */
    fun closeSolvePage() {
        if (currentTab != 0) return
        if (scanExiting) return
        if (supportFragmentManager.isStateSaved || isFinishing || isDestroyed) return

        val fragment = getScanFragment()
        val fragmentView = fragment?.view
        val requestedTab = when (solveSourceTab) {
            4, 6, 5, 3 -> solveSourceTab
            else -> null
        } ?: 4
        val restoredTab = requestedTab
            .takeIf { it != 5 && it != 6 || getVerifiedUid() != null }
            ?: 4
        val containerHeight = mDatabind.homeTabsHost.height

        // When the Solve view can't be animated (missing, detached from the host, or the host not
        // yet laid out), the switch happens at once and showTab removes Solve because no exiting
        // fragment is passed.
        if (fragment == null || fragmentView == null ||
            !fragment.isAdded || fragmentView.parent != mDatabind.homeTabsHost ||
            fragmentView.layoutParams == null || containerHeight <= 0
        ) {
            showTab(restoredTab)
            scanExiting = false
            return
        }

        // Passing the fragment keeps it attached during the slide; showTab sets scanExiting to
        // true.
        showTab(restoredTab, fragment)
        // showTab may return early (state saved, or no fragment for the target tab), leaving Solve
        // current; the flag is reset so Solve can be closed again.
        if (currentTab != restoredTab) {
            scanExiting = false
            return
        }

        val exitingView = fragmentView
        val exitingLayoutParams = exitingView.layoutParams
        // The synchronous commit in showTab could have detached or replaced the view, so it is
        // checked again; if it fails, the fragment is removed without animating.
        if (!fragment.isAdded || fragment.isRemoving ||
            fragment.view !== exitingView ||
            exitingView.parent != mDatabind.homeTabsHost ||
            exitingLayoutParams == null
        ) {
            removeScanFragment(fragment)
            return
        }

        // Pins the view to the container's pixel height and raises it above the newly shown tab,
        // then slides it down by that height over 250 ms before removing it.
        exitingLayoutParams.height = containerHeight
        exitingView.layoutParams = exitingLayoutParams
        exitingView.bringToFront()
        exitingView.animate()
            .translationY(containerHeight.toFloat())
            .setDuration(250)
            .withEndAction {
                removeScanFragment(fragment)
            }.start()
    }

    /**
     * If Solve became current again during the slide, showTab already reused this fragment, so it
     * is kept. Allowing state loss lets the removal run from an animation end that fires after
     * state was saved.
     */
    private fun removeScanFragment(fragment: ScanFragment) {
        if (currentTab == 0) return
        scanExiting = false
        fragment.view?.animate()?.withEndAction(null)?.cancel()
        if (isDestroyed || !fragment.isAdded) {
            return
        }
        supportFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
    }

    /**
     * 获取扫描 Fragment
     * 通过 Solve Tab 的标签查找
     */
    private fun getScanFragment(): ScanFragment? {
        return supportFragmentManager.findFragmentByTag(getTabTag(0)) as? ScanFragment
    }

    /**
     * 缓存有效的底部导航栏高度（px）
     */
    private fun cacheBottomNavHeight(height: Int) {
        // Rejects 0 (not yet measured) and values above 600 px; an accepted value is logged only
        // when it differs from the cache.
        if (height !in 1..600) return
        if (height != bottomNavHeight) {
            LogUtils.debugInfo(logTag, "缓存 BottomNavHeight：$height (was $bottomNavHeight)")
        }
        bottomNavHeight = height
    }

    /**
     * 更新状态栏外观，根据当前 Tab 和深浅模式自动调整文字颜色
     */
    private fun updateStatusBarAppearance() {
        // Asks for the light status-bar appearance only off Solve and outside dark mode; Solve
        // always gets the other appearance.
        val isLightTheme = (currentTab != 0) && !AppearanceManager.isDarkMode(this)
        setAppearanceLightStatusBars(isLightTheme)
    }

    /**
     * 获取当前底部导航实际高度（像素），Solve 页面返回 0，其他页面优先使用测量值。
     * 若探测不到可用测量值则使用缓存高度，仍无效则兜底为 56dp。
     */
    val bottomNavigationHeight: Int
        get() {
            if (currentTab == 0) {
                return 0
            }

            if (::bottomNavigation.isInitialized) {
                val measuredHeight = bottomNavigation.height
                if (measuredHeight in 1..600) {
                    if (measuredHeight != bottomNavHeight) {
                        bottomNavHeight = measuredHeight
                    }
                    return measuredHeight
                }
            }

            if (bottomNavHeight in 1..600) {
                return bottomNavHeight
            }

            // 兜底使用 56dp，避免完全丢失底部间距
            return (56 * resources.displayMetrics.density).toInt()
        }

    /**
     * Does nothing while the bar is hidden or unmeasured. In showTab, changeBottomNavStyle calls
     * this before toggleBottomNavVisibility hides the bar, so entering Solve can reach the tab-0
     * branches; toggleBottomNavVisibility then sets the Solve margin to 0. reason only labels the
     * log line.
     */
    fun syncBottomOverlayHeights(reason: String = "manual") {
        if (!::bottomNavigation.isInitialized) return
        if (!bottomNavigation.isVisible) return
        val measured = bottomNavigation.height

        if (measured in 1..600) {
            val finalHeight = measured
            val heightChanged = finalHeight != bottomNavHeight
            cacheBottomNavHeight(finalHeight)

            mDatabind.homeTabsHost.setPadding(0, 0, 0, if (currentTab == 0) 0 else finalHeight)

            if (currentTab == 0) {
                getScanFragment()?.updateBottomMargin(finalHeight)
            }

            if (heightChanged) {
                LogUtils.debugInfo(logTag, "syncBottomOverlayHeights($reason) 容器底部间距=$finalHeight")
            }
        }
    }

    private fun addLayoutListener() {
        // Runs on every layout change of the bar, so padding follows any height change, such as a
        // new inset.
        bottomNavigation.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            syncBottomOverlayHeights("layout")
        }
    }

    override fun navigationBarContrastEnforced():Boolean {
        return false
    }

    private fun setupWindowInsets() {
        // 底部导航栏内部 padding 同步导航栏 inset，避免实际出现 insets 错位下沉
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigation) { v, insets ->
            val navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // The bar's bottom padding takes the navigation-bar inset; the copy returned with that
            // inset zeroed is what the bar's children receive, so they don't add it again.
            val bottom = navBarInsets.bottom
            v.updatePadding(bottom = bottom)
            // 应用 padding 后延迟重测高度，保证 Measured 高度最新可信
            v.post {
                syncBottomOverlayHeights("insets")
            }
            WindowInsetsCompat.Builder(insets)
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.NONE)
                .build()
        }
        // 立即请求应用 insets
        ViewCompat.requestApplyInsets(bottomNavigation)
    }

    /**
     * Five stars launches the in-app review flow. Feedback is sent only when a description or
     * topics were given, and the block passed to feedback sets alreadyFeedback. The show listener
     * records the display time and marks this type as shown; the dialog is skipped while the
     * activity is finishing.
     */
    private fun showGoodReviewDialog(type: Int) {
        LogUtils.debugInfo(logTag, "显示要好评弹窗，$type")
        GoodReviewDialogV2(this).apply {
            setTitle(getString(R.string.enjoy_fennevan))
            setActionButton(getString(R.string.submit)) { selectDesc, satisfiedTopics, selectedStars ->
                if (selectedStars.toInt() == 5) { // 手动拉起系统评价弹窗
                    launchAppReview()
                }
                // 没有填写内容时不提交反馈
                if (selectDesc.isNotEmpty() || satisfiedTopics.isNotEmpty()) {
                    mViewModel.feedback(satisfiedTopics,
                        selectDesc,
                        selectedStars.toInt()
                    ) {
                        CacheUtil.alreadyFeedback = true
                    }
                }
            }
        }.apply {
            setOnShowListener {
                FirebaseLogger.logEvent("Rate_Popup_Viewed")
                CacheUtil.lastShowGoodeReviewTime = System.currentTimeMillis()
                CacheUtil.setAlreadyShowReviewDialog(type, true)
            }
            if (!isFinishing) show()
        }
    }

    /**
     * Both results are only logged; nothing else depends on the review outcome.
     */
    private fun launchAppReview() {
        val appReviewManager = AppReviewManager(this)
        LogUtils.debugInfo("appReviewManager onClick")
        appReviewManager.launchReviewFlow(
            { LogUtils.debugInfo("appReviewManager success") },
            { exception -> LogUtils.debugInfo("ReviewFlow", "Error launching review flow exception:$exception") }
        )
    }

    /**
     * Shown after a permanent camera denial; the positive button opens the permission settings
     * page through XXPermissions. lifecycleOwner ties the dialog to this activity's lifecycle.
     */
    fun showRequestPermissionDialog() {
        MaterialDialog(this).apply {
            message(R.string.camera_permission_is_needed_to_scan_questions)
            positiveButton(R.string.enable_now) {
                XXPermissions.startPermissionActivity(this@MainActivity)
                FirebaseLogger.logEvent("Camera_Request_To_Enable_Click")
            }
            onDismiss {
            }
            onCancel {
            }
            lifecycleOwner(this@MainActivity)
            FirebaseLogger.logEvent("Camera_Request_Popup_Show")
        }.show()
    }

    /**
     * Public helper that shows a plain dialog with the given title and a fixed message.
     */
    fun showUnavailableHomeFeature(title: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(R.string.new_home_unavailable)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Only SESSION_INVALID and ENTITLEMENT_UNAVAILABLE show a toast; every other denial reason
     * passes silently.
     */
    private fun showHomeGateError(reason: DenyReason) {
        if (reason == DenyReason.SESSION_INVALID || reason == DenyReason.ENTITLEMENT_UNAVAILABLE) {
            ToastUtils.showShort(R.string.please_try_again_later)
        }
    }

    /**
     * The view model maps the URI to a target. Scan, Home and Referral go through selectTab, QR
     * login forwards the raw URI to QrLoginActivity, Shop opens the purchase screen, and an
     * unmatched URI does nothing.
     */
    fun handleDeepLink(intent: Intent?) {
        intent?.data?.toString()?.let { uri ->
            when (mViewModel.resolveDeepLink(uri)) {
                DeepLinkRouter.Target.Scan -> selectTab(0)
                DeepLinkRouter.Target.Home, DeepLinkRouter.Target.Referral -> selectTab(4)
                DeepLinkRouter.Target.QrLogin -> Intent(this, QrLoginActivity::class.java).apply {
                    putExtra("qr_from_me", true)
                    putExtra("qr_login_link", uri)
                    startActivity(this)
                }
                DeepLinkRouter.Target.Shop -> VipBuyMoreAIActivity.start(this, "deeplink")
                null -> Unit
            }
        }
    }

    /**
     * For example, index 6 gives "newHomeTab:6". showTab's cleanup filter relies on this same
     * prefix.
     */
    private fun getTabTag(index: Int): String = "newHomeTab:$index"
}
