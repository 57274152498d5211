// Stand-in for DoKit's entry point (com.didichuxing.doraemonkit:dokitx is not served here). Once built,
// every activity shows a small "DoKit" button in its top end corner; a tap (or showToolPanel) opens the
// panel: a plain list of the custom kits by name, where tapping one calls its onClickWithReturn. DoKit's
// own tools are not rebuilt.
package com.didichuxing.doraemonkit

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.didichuxing.doraemonkit.kit.AbstractKit
import java.lang.ref.WeakReference

object DoKit {
    /** The tag of the "DoKit" button each activity gets. */
    const val ENTRY_TAG = "dokit_entry"

    private var kits: Map<String, List<AbstractKit>> = emptyMap()
    private var resumed: WeakReference<Activity>? = null

    class Builder(private val app: Application) {
        private var kits: Map<String, List<AbstractKit>> = emptyMap()

        fun productId(productId: String) = this

        /** The custom kits by group name, in the order the panel lists them. */
        fun customKits(kits: LinkedHashMap<String, MutableList<AbstractKit>>) = apply { this.kits = LinkedHashMap(kits) }

        fun build() = install(app, kits)
    }

    private fun install(app: Application, kits: Map<String, List<AbstractKit>>) {
        this.kits = kits
        kits.values.flatten().forEach { it.onAppInit(app) }
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumed = WeakReference(activity)
                addEntry(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (resumed?.get() === activity) resumed = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    private fun addEntry(activity: Activity) {
        val decor = activity.window?.decorView as? ViewGroup ?: return
        if (decor.findViewWithTag<TextView>(ENTRY_TAG) != null) return
        val density = activity.resources.displayMetrics.density
        val entry = TextView(activity).apply {
            tag = ENTRY_TAG
            text = "DoKit"
            textSize = 12f
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundColor(0xCC1E5BD6.toInt())
            val padding = (8 * density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            setOnClickListener { showPanel(activity) }
        }
        decor.addView(entry, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END).apply {
            topMargin = (48 * density).toInt()
            marginEnd = (8 * density).toInt()
        })
    }

    /** Opens the panel over the activity in front. */
    @JvmStatic
    fun showToolPanel() {
        resumed?.get()?.let(::showPanel)
    }

    private fun showPanel(activity: Activity) {
        val listed = kits.values.flatten()
        AlertDialog.Builder(activity)
            .setTitle("DoKit")
            .setItems(listed.map { activity.getString(it.name) }.toTypedArray()) { _, which -> listed[which].onClickWithReturn(activity) }
            .show()
    }
}
