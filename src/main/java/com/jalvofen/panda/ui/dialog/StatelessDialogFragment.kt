/*
 * Shows a bottom sheet that closes itself when recreated from saved state, unless a subclass sets
 * retainOnConfigChange to true. It fires its dismiss listener only while the host activity is live
 * and not being recreated. onCreate records whether a saved bundle existed, and onDismiss reads
 * that flag along with the activity's state to decide whether to invoke the listener. show first
 * removes a different fragment under the same tag, then falls back to a plain add that tolerates
 * state loss if the normal show throws.
 */
package com.jalvofen.panda.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.libbase.util.LogUtils

/**
 * 抽象基类
 * 负责：
 *  - 检测是否从 savedInstanceState 恢复
 *  - 控制是否保留旧实例（retainOnConfigChange）
 *  - 提供安全的 onDismiss 回调统一管理
 */
abstract class StatelessDialogFragment : BottomSheetDialogFragment() {

    /** 是否在配置变更（如旋转）时保留旧实例 */
    open val retainOnConfigChange: Boolean = false

    /** 安全的 onDismiss 回调（只有在真正关闭时触发一次） */
    var safeOnDismissListener: (() -> Unit)? = null

    /** 是否是从 savedInstanceState 恢复 */
    private var isRestoredInstance: Boolean = false

    /**
     * Sends every plain dismiss through the state-loss variant, so calling it after the activity
     * has saved its state does not throw.
     */
    override fun dismiss() {
        // 统一改为 allowingStateLoss
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This flag never resets, so a restored instance never invokes safeOnDismissListener, even
        // if it is dismissed much later.
        isRestoredInstance = savedInstanceState != null
        if (isRestoredInstance) {
            LogUtils.debugInfo(this::class.java.simpleName, "检测到从 savedInstanceState 恢复，isRestoredInstance=$isRestoredInstance")
            if (!retainOnConfigChange) {
                LogUtils.debugInfo(this::class.java.simpleName, "retainOnConfigChange=false，自动关闭以避免重复显示")
                // Closes the sheet that was recreated after, for example, a rotation; the
                // onDismiss this triggers skips the listener because the flag is true.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        try {
            super.onDismiss(dialog)
            val activity = activity

            // 安全检测
            val isChangingConfigurations = activity?.isChangingConfigurations == true
            val isFinishing = activity?.isFinishing == true
            val isDestroyed = activity?.isDestroyed == true

            // 防止恢复实例重复触发
            val shouldTrigger = !isRestoredInstance &&
                    activity != null &&
                    !isFinishing &&
                    !isChangingConfigurations &&
                    !isDestroyed

            // All five conditions must hold; a dismiss during rotation has
            // isChangingConfigurations true, so the listener is skipped.
            if (shouldTrigger) {
                LogUtils.debugInfo(this::class.java.simpleName, "onDismiss 正常触发回调，activity=${activity.hashCode()}")
                safeOnDismissListener?.invoke()
            } else {
                LogUtils.debugInfo(
                    this::class.java.simpleName,
                    "onDismiss 被安全拦截：" +
                            "isRestored=$isRestoredInstance, " +
                            "activity=${activity?.hashCode()}, " +
                            "isFinishing=${activity?.isFinishing}, " +
                            "isChangingConfigurations=${activity?.isChangingConfigurations}, " +
                            "isDestroyed=${activity?.isDestroyed}"
                )
            }
        } catch (e: Exception) {
            // Catches failures from super.onDismiss or the listener and only prints them, so they
            // do not reach the caller.
            e.printStackTrace()
        }
    }


    /** 安全显示对话框（已存在的同名 Dialog 先移除） */
    override fun show(manager: FragmentManager, tag: String?) {
        // 检查是否已经存在同名 Dialog
        val existingDialog = manager.findFragmentByTag(tag)
        // Skips the remove when this same instance already holds the tag, so calling show twice
        // does not remove the dialog itself.
        if (existingDialog != null && existingDialog != this) {
            LogUtils.debugInfo(this::class.java.simpleName, "发现已存在的同名 Dialog (tag=$tag)，先移除")
            // Commits at once so the old fragment is gone before super.show adds this one under
            // the same tag.
            manager.beginTransaction().remove(existingDialog).commitNowAllowingStateLoss()
        }

        // 兜底：依然捕获 IllegalStateException 防止崩溃
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            LogUtils.debugInfo(this::class.java.simpleName, "show() 遇到 IllegalStateException，尝试使用 commitAllowingStateLoss")
            try {
                // A second failure here is only logged, so the dialog may simply not appear.
                manager.beginTransaction()
                    .add(this, tag)
                    .commitAllowingStateLoss()
            } catch (ex: Exception) {
                LogUtils.debugInfo(this::class.java.simpleName, "显示失败: ${ex.message}")
            }
        }
    }

}
