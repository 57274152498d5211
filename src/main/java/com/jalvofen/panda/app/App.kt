package com.jalvofen.panda.app

import com.facebook.FacebookSdk
import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.jalvofen.libbase.appContext
import com.jalvofen.libbaseimpl.weight.loadCallBack.EmptyCallback
import com.jalvofen.libbaseimpl.weight.loadCallBack.ErrorCallback
import com.jalvofen.libbaseimpl.weight.loadCallBack.LoadingCallback
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FacebookLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.cloudx.CloudXHandler
import com.jalvofen.panda.app.event.AppViewModel
import com.jalvofen.panda.app.growthbook.GrowthBookExperimentService
import com.jalvofen.panda.app.manager.BoostNavigatorManager
import com.jalvofen.panda.app.task.ADMobTask
import com.jalvofen.panda.app.task.BillingTask
import com.jalvofen.panda.app.task.CrashParamsTask
import com.jalvofen.panda.app.task.JPushTask
import com.jalvofen.panda.app.task.LoginTask
import com.jalvofen.panda.app.task.OtherSdkInitTask
import com.jalvofen.panda.app.task.SpProductTask
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.BuildType
import com.jalvofen.panda.app.util.abtest.RemoteABTestManager
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.preference.DataMigrationManager
import com.jalvofen.panda.ui.coins.CoinsViewModel
import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3
import com.jalvofen.panda.viewmodel.AppResolveDetailViewModelV2
import com.jalvofen.panda.viewmodel.FlutterMethodViewModel
import com.jalvofen.panda.viewmodel.QSViewModel
import ai.fennevan.bugtags.Bugtags
import ai.fennevan.bugtags.BugtagsKit
import com.didichuxing.doraemonkit.DoKit
import com.jalvofen.panda.dokit.AppWebContainerKit
import com.jalvofen.panda.dokit.RemoteABTestChangeKit
import com.jalvofen.panda.dokit.StudyFoundationKit
import com.jalvofen.panda.dokit.StudySetQaKit
import com.kingja.loadsir.core.LoadSir
import com.tencent.mmkv.MMKV

/**
 * The application: holds the app-wide state and view models, and runs the startup work.
 */
class App : Application() {

    companion object {
        lateinit var instance: App
            @JvmName("instanceValue") get
            private set

        @JvmStatic
        fun getInstance(): App = instance

        /** The activity in front, kept by [ActivityTracker]. */
        var mCurrentActivity: Activity? = null

        var mActivityTracker: ActivityTracker? = null

        /** Wall-clock time (ms) of the process start; -1 once the cold start was logged. */
        var appLunchTime: Long = -1

        /** True when the app comes to the foreground, false when it goes to the background. */
        val moveToForegroundLiveData = MutableLiveData<Boolean>()

        private val viewModelStore = ViewModelStore()

        private fun <T : ViewModel> appViewModel(type: Class<T>): T =
            ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(instance))[type]

        val appViewModelInstance: AppViewModel by lazy { appViewModel(AppViewModel::class.java) }
        val qsViewModel: QSViewModel by lazy { appViewModel(QSViewModel::class.java) }
        val flutterMethodViewModel: FlutterMethodViewModel by lazy { appViewModel(FlutterMethodViewModel::class.java) }
        val coinsViewModel: CoinsViewModel by lazy { appViewModel(CoinsViewModel::class.java) }
        val appResolveDetailViewModelV2: AppResolveDetailViewModelV2 by lazy { appViewModel(AppResolveDetailViewModelV2::class.java) }

        @get:JvmName("solveVMV3Value")
        val solveVMV3: AppResolveDetailViewModelV3 by lazy { appViewModel(AppResolveDetailViewModelV3::class.java) }

        @JvmStatic
        fun getSolveVMV3(): AppResolveDetailViewModelV3 = solveVMV3
    }

    override fun onCreate() {
        super.onCreate()
        appLunchTime = System.currentTimeMillis()
        instance = this
        appContext = this
        // Preferences.global and the data migration open MMKV files directly.
        MMKV.initialize(this)
        val debugStart = isDebugStart()
        AppConstantInfo.init(debug = debugStart, buildType = if (debugStart) BuildType.DEBUG else BuildType.RELEASE)
        // Firebase must be up before any logger, remote config or messaging call.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, firebaseOptions())
        }
        // Old stores move into the new preferences before anything reads the user or flags.
        DataMigrationManager.migrate()
        AppearanceManager.initDefaultNightMode()
        ActivityTracker().also {
            mActivityTracker = it
            registerActivityLifecycleCallbacks(it)
        }
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(ErrorCallback())
            .addCallback(EmptyCallback())
            .commit()
        Bugtags.start(this)
        FirebaseLogger.initialize(this)
        AdjustLogger.initialize(this)
        // On a device the Facebook SDK's own init provider does this before onCreate; nothing merges
        // library manifests here, so the app starts it.
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(this)
        FacebookLogger.initialize(this)
        // Remote config first: the A/B tests and GrowthBook read it.
        FirebaseConfigManager.initialize()
        RemoteABTestManager.getInstance().initializeLocalConfig()
        ABTest.groupLoginTest()
        GrowthBookExperimentService.setup()
        listOf(
            CrashParamsTask(), LoginTask(), OtherSdkInitTask(), JPushTask(),
            BillingTask(), SpProductTask(), ADMobTask()
        ).forEach { it.run() }
        if (ABTest.isCloudXExperiment()) {
            CloudXHandler.initCloudX(this)
        }
        // Flutter pages (the flash deal) open through FlutterBoost's delegate.
        BoostNavigatorManager(this).setup()
        // Debug builds carry the debug panel with the app's own kits.
        if (debugStart) {
            DoKit.Builder(this)
                .customKits(linkedMapOf("Panda" to mutableListOf(
                    RemoteABTestChangeKit(), StudyFoundationKit(), StudySetQaKit(), AppWebContainerKit(), BugtagsKit()
                )))
                .build()
        }
    }

    /**
     * The debug start, for runs here: the Java system property `panda.debug` (or else the
     * environment variable `PANDA_DEBUG`) set to `true` starts the app as a debug build. Off unless set.
     */
    private fun isDebugStart(): Boolean =
        (System.getProperty("panda.debug") ?: System.getenv("PANDA_DEBUG"))?.trim().equals("true", ignoreCase = true)

    /**
     * The first commit has no google-services values, so this build uses placeholders of the
     * right shape; they reach no Firebase project.
     */
    private fun firebaseOptions(): FirebaseOptions = FirebaseOptions.Builder()
        .setApplicationId("1:000000000000:android:0000000000000000")
        .setApiKey("AIzaSyA00000000000000000000000000000000")
        .setProjectId("panda-placeholder")
        .setGcmSenderId("000000000000")
        .build()
}

/** App-wide view models, as top-level accessors. */
val appViewModel: AppViewModel get() = App.appViewModelInstance
val qsViewModel: QSViewModel get() = App.qsViewModel
val flutterMethodViewModel: FlutterMethodViewModel get() = App.flutterMethodViewModel
val coinsViewModel: CoinsViewModel get() = App.coinsViewModel
