/*
 * Registered as application-wide activity lifecycle callbacks, it tracks the live activities and
 * whether the app as a whole is in the foreground. Started and stopped callbacks move a shared
 * counter. When the counter crosses between zero and one, and no configuration change caused it,
 * onAppForeground or onAppBackground runs to log timing and a session id and, on hot starts, to
 * trigger the open ad. Created and destroyed callbacks maintain a list of soft references that
 * isHaveActivity searches. Ad activities get cutout and inset handling, and fragment activities
 * show pending login-binding notices while resumed.
 */
package com.jalvofen.panda.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.ToastUtils
import com.google.android.gms.ads.AdActivity
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler

import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.LinkedList
import java.util.UUID

import kotlinx.coroutines.launch

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started but not yet stopped; moves between 0 and 1 mark the app
     * entering foreground or background.
     */
    private var activityCount = 0;
    /**
     * Taken from the last stopped activity and still set during the following start, so a
     * rotation, which stops and restarts the activity, fires neither a background nor a foreground
     * event.
     */
    private var changingConfigurations = false;

    // 当前持有引用的活动页
    private var currentActivityRef: SoftReference<Activity>? = null

    // 应用打开的activity集合
    private val activityRefs = LinkedList<SoftReference<Activity?>?>()

    companion object {

        // Pads left, top and right by the status bar and cutout insets, leaves the bottom at 0,
        // and returns the insets unconsumed so child views still receive them.
        private fun applyInsetsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBarsInset = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or
                        WindowInsetsCompat.Type.displayCutout()
            )

            view.setPadding(
                systemBarsInset.left,
                systemBarsInset.top,
                systemBarsInset.right,
                0
            )

            return insets
        }

        fun exitApp(): Unit {
            // Ends the process with status 0 at once, without finishing activities or running
            // further lifecycle callbacks.
            Runtime.getRuntime().exit(0)
        }
    }


    private fun setupWindow(activity: Activity) {
        // Only the ad activity is adjusted; this runs after creation, following the window changes
        // made in onActivityPreCreated.
        if (!isAdActivity(activity)) return

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val layoutParams = activity.window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            activity.window.attributes = layoutParams
        }


        // Below API 35 only the cutout mode is set and no padding listener is installed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) return

        val contentView = activity.findViewById<View>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { view, insets ->
            applyInsetsPadding(view, insets)
        }
        // Requests an insets pass so the new listener runs now rather than at the next layout
        // change.
        ViewCompat.requestApplyInsets(contentView)
    }

    private fun skipAdForActivity(activityName: String) {
        val activityNames = listOf(
            "ImagePickerActivity",
            "AdActivity",
            "WelcomeActivity",
            "LoginActivity",
            "FacebookActivity",
            "EmailLoginActivity",
            "EmailLinkLoginActivity",
            "QrLoginActivity",
            "OnBoardingActivity",
            "VipBuyMoreAIActivity",
            "VipPurchasedActivity",
            "VipBuySuccessActivity",
            // 原生全屏广告
            "NativeFullActivity",
        )
        // Names must equal the activity's simple class name exactly, so a subclass under another
        // name is not filtered; a match tells the handler to skip its next show.
        if (activityNames.contains(activityName)) {
            AppOpenAdHotStartHandler.setSkipNextShow("应用退到后台时，过滤不需要展示广告的actvity:$activityName")
        }
    }

    // 热启动广告展示
    private var firstForeground = true
    /**
     * Start of the current foreground session in milliseconds; 0 means the app has not yet come to
     * the foreground, and onAppBackground then omits the duration.
     */
    private var foregroundTime: Long = 0
    /**
     * When true, the process exits shortly after the app reaches the background.
     */
    private var killOnBackground = false
    /**
     * Random id for each foreground session, sent with the background event so the two events of
     * one session can be paired.
     */
    private var foregroundUuid: String? = null
    // 根据activty找到 ActivityRef
    private fun findActivityRef(activity: Activity?): SoftReference<Activity?>? {
        for (reference in activityRefs) {
            // Compares by identity; a reference whose activity has been collected yields null and
            // cannot match a live activity.
            if (reference!!.get() === activity) {
                return reference
            }
        }
        return null
    }

    // 展示热启动广告
    private fun handleHotStartAd() {
        // onActivityStarted sets currentActivityRef just before onAppForeground runs, so this is
        // the activity that brought the app forward; if the soft reference is cleared, no ad is
        // handled.
        currentActivityRef?.apply {
            val activity = get()
            activity?.run {
                AppOpenAdHotStartHandler.handleHotStart(activity)
            }
        }

    }

    private fun observeLoginBindingNotice(activity: Activity) {
        if (activity !is FragmentActivity) return

        activity.lifecycleScope.launch {
            // Collection runs only while the activity is resumed and restarts on every resume, so
            // the activity in front handles the notice.
            activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                qsViewModel.loginBindingNotice.pendingNotice
                    .collect { notice ->
                        if (notice == null || activity.isFinishing) return@collect
                        // A toast is shown only when consuming this version returns a result; a
                        // null or blank masked email falls back to the message without an address.
                        qsViewModel.consumeLoginBindingNotice(notice.version)?.let {
                            val email = it.boundAccountEmailMasked
                            val message = if (!email.isNullOrBlank()) {
                                activity.getString(R.string.subscription_bound_to_other_account_with_email, email)
                            } else {
                                activity.getString(R.string.subscription_bound_to_other_account)
                            }
                            ToastUtils.showLong(message)
                        }
                    }
            }
        }
    }

    /**
     * 是否是广告页
     */
    private fun isAdActivity(activity: Activity): Boolean {
        // Exact class comparison, so a subclass of AdActivity is not treated as an ad page.
        return activity.javaClass == AdActivity::class.java
    }

    fun isHaveActivity(activityName: String): Boolean { // 此页面是否打开过
        for (reference in activityRefs) {
            val activity = reference!!.get() ?: continue
            // Case-sensitive substring match on the simple class name that skips cleared
            // references; for example "Login" matches both LoginActivity and EmailLoginActivity.
            if (activity.javaClass.simpleName.contains(activityName, false))
                return true
        }
        return false
    }

    private fun onAppForeground(curActivity: String) {
        try {
            // An appStatus of 0 is reported as the process having been killed; it is then set to
            // 1, so later foregrounds report false.
            val isForceKilled = AppStatusManager.appStatus == 0
            if (isForceKilled) {
                AppStatusManager.appStatus = 1
            }
            LogUtils.debugInfo(
                "启动",
                "ActivityTracker " + "app 进入前台" + ",curActivity:" + curActivity + ",是否被回收：" + isForceKilled
            )

            foregroundTime = System.currentTimeMillis()
            foregroundUuid = UUID.randomUUID().toString()
            App.moveToForegroundLiveData.value = true

            FirebaseLogger.logEvent(
                "solve_app_foreground",
                mapOf("time" to System.currentTimeMillis(), "curActivity" to curActivity, "isForceKilled" to isForceKilled)
            )
            // The first foreground of the process counts as the cold start; each later one is a
            // hot start that filters the current activity and then may show the open ad.
            if (firstForeground) {
                firstForeground = false
            } else {
                // 应用热启动
                FirebaseLogger.logEvent("app_start_hot")
                // 热启动广告展示
                // 过滤掉一些不需要展示热启动广告的Activity
                skipAdForActivity(curActivity)
                // 展示热启动广告
                handleHotStartAd()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onAppBackground(curActivity: String) {
        try {
            App.moveToForegroundLiveData.value = false
            LogUtils.debugInfo(
                "启动",
                "ActivityTracker " + "app 进入后台" + ",curActivity:" + curActivity
            )
            val map: MutableMap<String, Any> = HashMap()
            var currentDuration: Long = 0
            // Example: foreground at 10,000 ms and background at 70,000 ms gives appDuration
            // 60,000; with no earlier foreground the key is left out and 0 is logged.
            if (foregroundTime > 0) {
                currentDuration = System.currentTimeMillis() - foregroundTime
                map["appDuration"] = currentDuration
            }
            foregroundUuid?.apply {
                map["appDurationUuid"] = this
            }
            map["curActivity"] = curActivity
            map["time"] = System.currentTimeMillis()

            LogUtils.debugInfo("启动", "app 退出后台，在线时长：" + currentDuration)
            FirebaseLogger.logEvent(
                "solve_app_background",
                map
            )

            //是否强制关闭启动
            if (killOnBackground) {
                // The exit is posted to the main looper with a 400 ms delay instead of running
                // inside the stop callback.
                Handler(Looper.getMainLooper()).postDelayed({ exitApp() }, 400)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Runs before the ad activity's onCreate, so the cutout mode and bar visibility are set
        // before its content is laid out.
        if (!isAdActivity(activity)) return

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val layoutParams = activity.window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            activity.window.attributes = layoutParams
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) return
        val decorView = activity.window.decorView

        // Keeps the status bar visible and hides the navigation bar; if the controller is null,
        // nothing changes.
        decorView.windowInsetsController?.let {
            it.show(WindowInsets.Type.statusBars())
            it.hide(WindowInsets.Type.navigationBars())
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Appended in creation order; onActivityDestroyed removes the entry again after finding it
        // by identity.
        activityRefs.offer(SoftReference(activity))
        setupWindow(activity)
        observeLoginBindingNotice(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        val ref = findActivityRef(activity)
        if (ref != null) {
            activityRefs.remove(ref)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Adjust receives every activity's resume and pause, not only app-level foreground and
        // background changes.
        Adjust.onResume()
        // mCurrentActivity is set on both start and resume, so it holds whichever activity was
        // most recently started or resumed.
        App.mCurrentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }

    // 应用退出前台 时执行
    override fun onActivityStopped(activity: Activity) {
        changingConfigurations = activity.isChangingConfigurations
        // To count the activity which only change configuration(such as portrait to landscape, etc.)
        val shouldAdjustCount = activityCount-- == 1 && !changingConfigurations
        if (shouldAdjustCount) {
            currentActivityRef = null
            onAppBackground(activity.javaClass.simpleName)
        }
    }

    // 应用进入前台时执行
    override fun onActivityStarted(activity: Activity) {
        App.mCurrentActivity = activity
        // Post-increment compares the old count: a start from 0 brings the app forward, but after
        // a rotation the flag left by the preceding stop is still true, so the count returns to 1
        // silently.
        val shouldAdjustCount = activityCount++ == 0 && !changingConfigurations
        // To count the activity which only change configuration(such as portrait to landscape, etc.)
        if (shouldAdjustCount) {
            currentActivityRef = SoftReference(activity)
            onAppForeground(activity.javaClass.simpleName)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }
}
