/*
 * Provides a debug screen that lists stored remote A/B tests as buttons and lets the user move a
 * test to another group or wipe its stored data. onCreate builds three fixed header views once
 * through initViews, then refreshTestList fills the rest of the container. Clear all, clear one
 * and switching without a restart each call refreshTestList again, which rebuilds only the views
 * after the header. Each test button opens a popup menu whose item ids carry either a group id or
 * a reserved negative action id.
 */
package com.jalvofen.panda.dokit

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.abtest.RemoteABTestManager
import com.jalvofen.panda.app.util.abtest.RemoteTestConfig
import com.jalvofen.panda.app.util.abtest.RemoteTestItem
import com.jalvofen.panda.config.FirebaseConfigManager

class RemoteABTestChangeActivity : AppCompatActivity() {

    /**
     * Group, status and preference reads and all writes on this screen go through this one manager
     * instance.
     */
    val abTestManager = RemoteABTestManager.getInstance()

    // 容器布局
    lateinit var container: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_abtest_change)
        // Pads the root view by the system bar insets and returns the insets unchanged so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // 创建简单的界面
        initViews()
        // Must follow initViews, because the rebuild needs the container assigned and the three
        // header views in its first slots.
        refreshTestList()
    }

    fun initViews() {
        container = findViewById(R.id.buttonContainer)

        // 添加标题
        val titleTextView = TextView(this).apply {
            text = "远程AB测试切换工具"
            textSize = 18f
            setPadding(16, 16, 16, 24)
        }
        // The title goes in first, at index 0 when the container starts empty.
        container.addView(titleTextView)

        // 添加清除所有按钮
        val clearAllButton = Button(this).apply {
            text = "\ud83d\uddd1\ufe0f 清除所有测试数据"
            setOnClickListener {
                // 清除所有测试
                abTestManager.clearAllTests()
                ToastUtils.showShort("已清除所有测试数据")
                // Rebuilds so the buttons show the cleared state.
                refreshTestList()
            }
        }
        container.addView(clearAllButton)

        // 添加分隔线
        val separatorTextView = TextView(this).apply {
            text = "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"
            textSize = 12f
            setPadding(16, 8, 16, 8)
        }
        // Added third, so the separator sits at index 2, the last view refreshTestList keeps.
        container.addView(separatorTextView)
    }

    fun refreshTestList() {
        // 清除旧的测试按钮（保留前3个固定控件）
        val childCount = container.childCount
        // Removes from the end down to index 3 so the lower indices stay valid while removing.
        // With 7 children it removes indices 6, 5, 4 and 3; with 3 or fewer the range is empty and
        // nothing is removed.
        for (i in childCount - 1 downTo 3) {
            container.removeViewAt(i)
        }

        // 获取所有测试key
        val allKeys = abTestManager.getAllTestKeys()

        // With no stored test keys, falls back to the raw config string and draws buttons straight
        // from its global list. A blank string or a parse exception shows a single placeholder
        // text instead.
        if (allKeys.isEmpty()) {
            // 如果没有测试数据，尝试从FirebaseConfigManager读取配置
            val configJson = FirebaseConfigManager.getString("android_ab_test_local")
            if (configJson.isNotBlank()) {
                try {
                    val config = GsonUtils.fromJson(configJson, RemoteTestConfig::class.java)
                    // These buttons come from the parsed config, but their group and source lines
                    // are still read from the manager's stored values.
                    config.global.forEach { test ->
                        val button = createTestButton(test)
                        container.addView(button)
                    }
                } catch (e: Exception) {
                    // 配置解析失败，显示提示
                    val tipTextView = TextView(this).apply {
                        text = "暂无AB测试配置"
                        textSize = 14f
                        setPadding(16, 16, 16, 16)
                    }
                    container.addView(tipTextView)
                }
            } else {
                val tipTextView = TextView(this).apply {
                    text = "暂无AB测试配置"
                    textSize = 14f
                    setPadding(16, 16, 16, 16)
                }
                container.addView(tipTextView)
            }
            // Returns so the stored-key loop below never runs on the fallback path.
            return
        }

        // 动态创建测试按钮
        allKeys.forEach { testKey ->
            val config = abTestManager.getTestConfig(testKey)
            // Keys without a config are skipped silently, so there can be fewer buttons than keys.
            if (config != null) {
                val button = createTestButton(config)
                container.addView(button)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun createTestButton(test: RemoteTestItem): Button {
        return Button(this).apply {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, 16)
            }
            this.layoutParams = layoutParams

            val currentGroup = abTestManager.getCurrentGroup(test.testKey)
            // If no group in the test has the stored id, find returns null. The description then
            // falls back to the unknown label, and the raw id is still shown.
            val currentGroupInfo = test.groups.find { it.id == currentGroup }
            val status = abTestManager.getTestStatus(test.testKey)

            // 数据来源标识
            val sourcePrefs =
                abTestManager.getABTestPreferences().getInt("remote_ab_test_version_${test.testKey}", -1)
            // The stored version picks the source label. 0 gives the local-XML label and any
            // positive number gives the remote label. A missing key reads as the default -1 and,
            // like any negative value, gives the uninitialized label. For example, after
            // clearTestOverrides removes the version key, the button shows the uninitialized
            // label.
            val dataSource = when {
                sourcePrefs == 0 -> "本地XML"
                sourcePrefs > 0 -> "远端配置"
                else -> "未初始化"
            }

            val displayText = buildString {
                append("${test.testName}\n")
                append("当前分组: ${currentGroupInfo?.description ?: "未知"} (ID: $currentGroup)\n")
                append("版本: ${test.version} | 来源: $dataSource")
                // The force-group marker is appended only when the test enables it.
                if (test.enableForceGroup) {
                    append(" | 推全模式")
                }
            }

            text = displayText

            setOnClickListener {
                // Passes the button itself as the popup's anchor.
                showTestMenu(test, this)
            }
        }
    }

    fun showTestMenu(test: RemoteTestItem, anchor: View) {
        val popupMenu = PopupMenu(this, anchor).apply {
            // 添加状态信息
            val status = abTestManager.getTestStatus(test.testKey)
            // Ids -1, -2 and -3 are reserved for the disabled status line, the disabled separator
            // and the clear action. Group items use the group id itself as their item id, and the
            // click handler tells them apart by value alone.
            menu.add(Menu.NONE, -1, 0, "\ud83d\udcca 当前状态: $status").apply {
                isEnabled = false
            }

            // 添加分隔线
            menu.add(Menu.NONE, -2, 0, "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").apply {
                isEnabled = false
            }

            // 动态添加各分组选项
            test.groups.forEach { group ->
                val isCurrentGroup = group.id == abTestManager.getCurrentGroup(test.testKey)
                // Reads the stored group for each group item, so the marker follows whichever
                // group is stored now.
                val prefix = if (isCurrentGroup) "✅ " else "   "
                val suffix = if (isCurrentGroup) " (当前)" else ""

                menu.add(Menu.NONE, group.id, 0,
                    "$prefix${group.description} (ID: ${group.id}, 占比: ${group.proportion}%)$suffix"
                )
            }

            // 添加清除当前测试选项
            menu.add(Menu.NONE, -3, 0, "\ud83d\uddd1\ufe0f 清除当前测试")

            // Returns true only when an action was taken. Clicks on the reserved disabled items or
            // on the group that is already current return false.
            setOnMenuItemClickListener { menuItem: MenuItem ->
                when (menuItem.itemId) {
                    -1, -2 -> false  // 状态和分隔线不可点击
                    -3 -> {
                        // 清除当前测试
                        clearTestOverrides(test)
                        true
                    }
                    else -> {
                        val targetGroup = menuItem.itemId
                        // Reads the current group again at click time instead of reusing the value
                        // from when the menu was built.
                        val currentGroup = abTestManager.getCurrentGroup(test.testKey)

                        if (targetGroup != currentGroup) {
                            switchGroup(test, targetGroup)
                            true
                        } else {
                            ToastUtils.showShort("与当前分组相同")
                            false
                        }
                    }
                }
            }
        }
        popupMenu.show()
    }

    /**
     * 清除指定测试的所有覆盖数据
     */
    fun clearTestOverrides(test: RemoteTestItem) {
        // Any exception from the preference calls is caught and shown as a toast, and the list is
        // then not refreshed.
        try {
            // All five keys are built from this test's key, so values stored for other tests are
            // left alone.
            val prefs = abTestManager.getABTestPreferences()

            // 清除所有相关数据
            prefs.remove("remote_ab_test_${test.testKey}")
            prefs.remove("remote_ab_test_version_${test.testKey}")
            prefs.remove("debug_override_${test.testKey}")
            prefs.remove("pending_force_group_${test.testKey}")
            prefs.remove("pending_force_group_version_${test.testKey}")

            ToastUtils.showShort("已清除测试: ${test.testName}")
            // The refresh runs only after every removal has returned without throwing.
            refreshTestList()

        } catch (e: Exception) {
            ToastUtils.showShort("清除失败: ${e.message}")
        }
    }

    /**
     * 切换测试分组
     */
    fun switchGroup(test: RemoteTestItem, targetGroup: Int) {
        // As in clearTestOverrides, a failure turns into a toast and skips both the restart and
        // the refresh.
        try {
            // 更新分组值
            abTestManager.updateTestValue(test.testKey, targetGroup)

            // The description comes from the test's own group list. An id with no match shows the
            // unknown-group label.
            val groupInfo = test.groups.find { it.id == targetGroup }
            val groupDesc = groupInfo?.description ?: "未知分组"

            ToastUtils.showShort("已切换到: $groupDesc")

            // 如果需要重启，显示提示并退出
            if (test.requireRestart) {
                ToastUtils.showShort("需要重启应用生效，即将退出...")
                // Exits after 1000 ms on the main thread so the toasts can show first. The list is
                // not refreshed on this path.
                Handler(Looper.getMainLooper()).postDelayed({
                    exitApplication()
                }, 1000)
            } else {
                // 刷新测试列表
                refreshTestList()
            }

        } catch (e: Exception) {
            ToastUtils.showShort("切换失败: ${e.message}")
        }
    }

    fun exitApplication() {
        AppUtils.exitApp()
    }
}
