/*
 * Adds a DoraemonKit debug-panel entry that opens AppWebActivity. When tapped, it first checks for
 * a real logged-in account. It then builds the H5 origin for the current net environment and
 * offers six destinations in a dialog. The chosen row index picks the AppWebDestination, plus
 * optional debug arguments.
 */
package com.jalvofen.panda.dokit

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ToastUtils
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.ui.appweb.AppWebActivity
import com.jalvofen.panda.ui.appweb.AppWebDestination
import com.jalvofen.panda.ui.appweb.AppWebUrls
import com.jalvofen.panda.user.manager.UserManager

/**
 * DoraemonKit 自定义入口：打开 Web 调试容器（AppWebActivity）。
 */
class AppWebContainerKit : AbstractKit() {

  override fun getName(): Int = R.string.dk_kit_app_web

  override fun getIcon(): Int = R.mipmap.ic_alert_aitutor_success

  override fun onAppInit(context: Context?) = Unit

  override fun onClickWithReturn(activity: Activity): Boolean {
    // Anonymous users only get a toast and never see the dialog; the method still returns true
    // here.
    if (!UserManager.isRealLoggedIn()) {
      ToastUtils.showShort("请先登录正式账号（匿名用户无法打开 Web 容器）")
      return true
    }
    val origin = AppWebUrls.h5Origin(AppConstantInfo.netEnvironment)
    // Both injection-test rows load this page from the same origin shown in the dialog title,
    // through debugUrlOverride.
    val injectionUrl = "$origin/__app_web_test__/injection.html"
    // Row order must match the indices in the when below; reordering one without the other opens
    // the wrong destination.
    val items = arrayOf(
      "小游戏 mini-games/home",
      "Writing home/ai-humanizer",
      "Writing home/ai-detector",
      "注入测试页（Writing）",
      "注入测试页（小游戏）",
      "Whiteboard Tutor home/app/whiteboard-tutor"
    )
    AlertDialog.Builder(activity)
      .setTitle("Web 容器（$origin）")
      .setItems(items) { di, which ->
        di.dismiss()
        // For example, tapping the fifth row gives which = 4, which opens MINI_GAMES with
        // injectionUrl and no debugSource.
        when (which) {
          0 -> AppWebActivity.start(activity, AppWebDestination.MINI_GAMES)
          1 -> AppWebActivity.start(activity, AppWebDestination.WRITING_HUMANIZER, debugSource = "debug")
          2 -> AppWebActivity.start(activity, AppWebDestination.WRITING_DETECTOR, debugSource = "debug")
          3 -> AppWebActivity.start(activity, AppWebDestination.WRITING_HUMANIZER, debugUrlOverride = injectionUrl, debugSource = "debug")
          4 -> AppWebActivity.start(activity, AppWebDestination.MINI_GAMES, debugUrlOverride = injectionUrl)
          5 -> AppWebActivity.start(activity, AppWebDestination.TUTOR)
        }
      }
      .setNegativeButton("取消", null)
      .show()
    return true
  }
}
