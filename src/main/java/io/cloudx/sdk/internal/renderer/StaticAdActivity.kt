package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * Fullscreen activity that wraps a [StaticWebView] for HTML-based adapters.
 *
 * **Adapter contract:**
 * ```kotlin
 * StaticAdActivity.show(context, staticWebView)
 * ```
 * This launches a fullscreen activity displaying the WebView, and suspends until
 * [requestClose] is called (by the user tapping the built-in close button, pressing back,
 * or programmatically).
 *
 * The WebView is not destroyed on close; the caller is responsible for managing its lifecycle.
 *
 * **Close button:** The activity includes a built-in "Close" button overlay that is inset-aware
 * (respects status bar / navigation bar).
 */
class StaticAdActivity : ComponentActivity() {

    /** The WebView this instance shows, so onDestroy releases only the show() waiting on it. */
    private var shownWebView: StaticWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activeInstance = this
        // With no WebView to show, no show() is waiting, so this activity just finishes itself.
        val webView = pendingWebView ?: run { finish(); return }
        shownWebView = webView

        val root = FrameLayout(this).apply {
            setBackgroundColor(android.graphics.Color.BLACK)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
        }
        webView.visibility = View.VISIBLE
        // Let WebView draw behind system bars; insets are handled by the close button + root padding.
        webView.fitsSystemWindows = false
        root.addView(
            webView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
        )

        val closeButton = Button(this).apply {
            text = "Close"
            setOnClickListener {
                requestClose()
                // requestClose() comes before finish() so the suspended show() resumes even if the
                // activity is torn down first.
                finish()
            }
        }
        val closeButtonParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = android.view.Gravity.TOP or android.view.Gravity.END
        }
        root.addView(closeButton, closeButtonParams)

        // Snapshot original padding/margins before inset listener can change them.
        val initPL = root.paddingLeft
        val initPT = root.paddingTop
        val initPR = root.paddingRight
        val initPB = root.paddingBottom
        val initCBTop = closeButtonParams.topMargin
        val initCBRight = closeButtonParams.rightMargin

        // Inset-aware: root gets padding so WebView content isn't hidden behind system bars;
        // close button gets margins so it's tappable below status bar / left of nav bar.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(initPL + bars.left, initPT + bars.top, initPR + bars.right, initPB + bars.bottom)
            val cbP = closeButton.layoutParams as FrameLayout.LayoutParams
            cbP.topMargin = initCBTop + bars.top
            cbP.rightMargin = initCBRight + bars.right
            closeButton.layoutParams = cbP
            // Consumed here so the WebView does not apply the same system-bar insets again on top
            // of the root padding.
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.requestApplyInsets(root)
        setContentView(root)

        // Hook back press to notify waiting coroutine.
        // (Prevents the waiting coroutine from hanging when user presses back/gesture.)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requestClose()
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        activeInstance = null
        // A finishing activity releases the show() still waiting on it, e.g. when the task is removed.
        if (isFinishing && shownWebView != null && shownWebView === pendingWebView) requestClose()
        // Don't destroy the WebView — the caller owns its lifecycle.
    }

    companion object {
        /**
         * The [StaticWebView] to display in the next launched [StaticAdActivity].
         */
        internal var pendingWebView: StaticWebView? = null

        /**
         * The currently active [StaticAdActivity] instance, if any.
         */
        private var activeInstance: StaticAdActivity? = null

        /**
         * Stays true once set until show() resets it, so first { it } returns at once if close was
         * already requested.
         */
        private val closeRequested = MutableStateFlow(false)

        /**
         * Signal the active [StaticAdActivity] to close.
         * Safe to call from any thread or scope.
         */
        fun requestClose() {
            closeRequested.value = true
        }

        /**
         * Launch a fullscreen activity to display HTML ad content in the given WebView,
         * and suspend until requestClose is called.
         *
         * The WebView is not destroyed; the caller is responsible for managing its lifecycle.
         */
        internal suspend fun show(context: Context, staticWebView: StaticWebView) {
            try {
                pendingWebView = staticWebView
                // NEW_TASK lets show() start the activity from a non-Activity context, such as the
                // application context.
                val intent = Intent(context, StaticAdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                // Suspends until the flag is true; cancelling the caller also leads to the finally
                // block.
                closeRequested.first { it }
            } finally {
                // Reset so the next show() waits for a fresh close request.
                closeRequested.value = false
                // Covers cancellation and programmatic close, where nothing else finishes the
                // activity; it does nothing if the activity is already destroyed.
                activeInstance?.finish()
                pendingWebView = null
                // Don't destroy the WebView — the caller owns its lifecycle.
            }
        }
    }
}
