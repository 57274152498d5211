/*
 * Wraps the User Messaging Platform consent state in one shared instance per process.
 * gatherConsent requests a consent info update and, if that succeeds, loads and shows the consent
 * form when one is needed. Both the update failure and the form result end by calling the listener
 * with a FormError or null. canRequestAds and isPrivacyOptionsRequired read the held
 * ConsentInformation. showPrivacyOptionsForm opens the form for revisiting choices and reports
 * back through the listener it is given.
 */
package com.jalvofen.panda.app.ad

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * 谷歌移动广告同意管理器，用于处理用户同意相关功能
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    /**
     * 获取同意信息的实例
     */
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    /**
     * 同意收集完成监听器接口
     */
    fun interface OnConsentGatheringCompleteListener {
        /**
         * 同意收集完成回调
         * @param error 如果发生错误，返回错误信息；否则为null
         */
        fun consentGatheringComplete(error: FormError?)
    }

    /**
     * 收集用户同意
     * @param activity 当前Activity
     * @param onConsentGatheringCompleteListener 同意收集完成监听器
     */
    fun gatherConsent(activity: Activity, onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener) {
        // 测试设备的调试设置
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .addTestDeviceHashedId("TEST-DEVICE-HASHED-ID")
            .build()

        // The debug settings apply only on a device whose hashed ID matches the one added here.
        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build()

        // The two lambdas are the success and failure listeners. Success only means the info was
        // refreshed, so the form step still decides whether anything is shown.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { showConsentFormIfRequired(activity, onConsentGatheringCompleteListener) },
            { error -> notifyConsentUpdateError(onConsentGatheringCompleteListener, error) }
        )
    }

    /**
     * 检查是否可以请求广告
     * @return 如果可以请求广告则返回true
     */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /**
     * 检查是否需要隐私选项
     * @return 如果需要隐私选项则返回true
     */
    fun isPrivacyOptionsRequired(): Boolean {
        // UNKNOWN and NOT_REQUIRED both give false, so this reports false before the first
        // successful update.
        return consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    /**
     * 显示隐私选项表单
     * @param activity 当前Activity
     * @param onConsentFormDismissedListener 用户选择后的回调
     */
    fun showPrivacyOptionsForm(activity: Activity, onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener) {
        // Calls UserMessagingPlatform directly and does not use consentInformation.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    companion object {
        /**
         * 单例实例
         */
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * 获取单例实例
         * @param context 当前上下文
         * @return GoogleMobileAdsConsentManager实例
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager {
            // Double-checked locking: the volatile read avoids the lock once the instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            // Only the context from the first call is used, and later arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
        }

        /**
         * 如果需要，显示同意表单
         * @param activity 当前Activity
         * @param onConsentGatheringCompleteListener 同意收集完成监听器
         */
        private fun showConsentFormIfRequired(activity: Activity, onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener) {
            // The listener receives null when no form was needed or when the form closed without
            // error.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                notifyConsentFormResult(onConsentGatheringCompleteListener, formError)
            }
        }

        /**
         * 通知同意表单结果
         * @param listener 同意收集完成监听器
         * @param formError 表单错误，如果没有错误则为null
         */
        private fun notifyConsentFormResult(listener: OnConsentGatheringCompleteListener, formError: FormError?) {
            // These forwarders live in the companion because they use no instance state and take
            // the listener as a parameter.
            listener.consentGatheringComplete(formError)
        }

        /**
         * 通知同意更新错误
         * @param listener 同意收集完成监听器
         * @param formError 表单错误
         */
        private fun notifyConsentUpdateError(listener: OnConsentGatheringCompleteListener, formError: FormError) {
            // On this path formError is non-null, so a listener can tell a failed update from
            // success by checking for null.
            listener.consentGatheringComplete(formError)
        }
    }
}
