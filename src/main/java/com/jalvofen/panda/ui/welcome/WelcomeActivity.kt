/*
 * Launch screen that shows the splash screen, hides the system bars, logs start events and then at
 * once routes to either the main screen or onboarding, finishing itself. App.appLunchTime tells
 * the two starts apart: any value other than -1 marks the first entry since it was set, and it is
 * reset to -1 after logging. Both branches end in the same navigateNext, whose flag keeps it from
 * starting two screens.
 */
package com.jalvofen.panda.ui.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.libbase.ext.view.hideSystemBars
import com.jalvofen.libbase.ext.view.setupEdgeToEdge
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.AppStatusManager
import com.jalvofen.panda.databinding.ActivityWelcomeBinding
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.welcome.onboarding.NewOnboardingActivity
import java.util.concurrent.atomic.AtomicBoolean

class WelcomeActivity : AppCompatActivity() {

    /**
     * Applies the app's language setting to the incoming context before the framework uses it, so
     * resources on this screen load in that language.
     */
    override fun attachBaseContext(newBase: Context?) {
        // 应用语言设置
        super.attachBaseContext(newBase?.also { LanguageUtils.attachBaseContext(it) })
    }

    private lateinit var binding: ActivityWelcomeBinding
    private val state = 1
    private val ADTAG = "Welcom_AD"
    /**
     * Once set, later navigateNext calls return at once, so only the first call starts a screen
     * and finishes this one.
     */
    private val navigating = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun navigateNext() {
        // 防止重复触发
        if(navigating.get()){
            return
        }
        navigating.set(true)

        // True sends the user to the main screen; false or a missing key sends them to onboarding.
        val isShow = Preferences.global.getBoolean("IsShowBoarding", false)
        if (isShow){
            MainActivity.start(this)
        }else{
            startActivity(Intent(this, NewOnboardingActivity::class.java))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStatusManager.setAppStatus(1)
        // The splash screen library requires installSplashScreen to run before super.onCreate.
        installSplashScreen()
        setupEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 隐藏系统栏（状态栏和导航栏）
        hideSystemBars()

        FirebaseLogger.logEvent("app_start")

        // 判断App是冷启动还是热启动
        val appStart = App.appLunchTime
        if (appStart != -1L) {
            // 冷启动
            val time = System.currentTimeMillis() - appStart

            // Elapsed milliseconds since the stored launch time, e.g. launch at 1000 and now 1800
            // gives startTime 800.
            FirebaseLogger.logEvent("app_start_cold", mapOf("startTime" to time))
            // Resetting to -1 makes any later creation of this screen in the same process take the
            // warm-start branch and skip the cold-start event.
            App.appLunchTime = -1

            navigateNext()
        } else {
            // 热启动
            navigateNext()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending callback and message on the handler so nothing posted to it runs
        // after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null)
    }

}
