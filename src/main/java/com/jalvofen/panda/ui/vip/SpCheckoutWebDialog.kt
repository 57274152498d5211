/*
 * Shows a server-created checkout page in a WebView inside a DialogFragment, reading the URL and
 * session id from the arguments that newInstance sets. onViewCreated sets up the WebView and loads
 * the page. CheckoutClient toggles the progress view and logs the load, HTTP-error, load-error and
 * renderer-loss events, each tagged with the session id. When the dialog is dismissed, the session
 * is verified on the IO dispatcher in the process-wide scope, and the result goes to onClosed.
 */
package com.jalvofen.panda.ui.vip

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jalvofen.panda.analytics.FirebaseEvent
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.manager.SpPaymentManager
import com.jalvofen.panda.databinding.DialogSpCheckoutWebBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 网页（SP）结账弹窗：在 WebView 中打开服务端创建的结账页（layout dialog_sp_checkout_web）。
 *
 * Closing it asks the server to verify the session; onClosed gets true only when the server
 * confirms the payment, so nothing here grants Plus by itself.
 */
class SpCheckoutWebDialog : DialogFragment() {

    /**
     * This is read once in onDismiss, so it must be set before the dialog closes; an assignment
     * made later is never called.
     */
    var onClosed: ((verified: Boolean) -> Unit)? = null

    /**
     * Non-null only between onCreateView and onDestroyView, so the client callbacks reach it
     * null-safely.
     */
    private var binding: DialogSpCheckoutWebBinding? = null

    /**
     * When the arguments or the key are missing, both getters give an empty string rather than
     * null.
     */
    private val checkoutUrl: String get() = arguments?.getString(ARG_CHECKOUT_URL).orEmpty()
    private val sessionId: String get() = arguments?.getString(ARG_SESSION_ID).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DialogSpCheckoutWebBinding.inflate(inflater, container, false).also { binding = it }.root

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.checkoutWebView.settings.javaScriptEnabled = true
        binding.checkoutWebView.settings.domStorageEnabled = true
        binding.checkoutWebView.webViewClient = CheckoutClient()
        FirebaseLogger.logEvent(FirebaseEvent.SP_Checkout_Web_Show, params())
        binding.checkoutWebView.loadUrl(checkoutUrl)
    }

    override fun onDestroyView() {
        // The WebView is destroyed while the binding still holds it, and only then is the binding
        // dropped.
        binding?.checkoutWebView?.destroy()
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback and session id are copied into locals so that the coroutine, which can
        // outlive the fragment, never reads them from the fragment.
        val callback = onClosed
        val session = sessionId
        // The verification outlives the dialog, so it runs in the process scope.
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            // The result is passed on from the process scope's main dispatcher once the IO work
            // returns.
            val verified = withContext(Dispatchers.IO) { SpPaymentManager.verifySession(session, "sp_checkout_web_close") }
            callback?.invoke(verified)
        }
    }

    /**
     * The session id is always included and a null extra is dropped; for example, params("code" to
     * 404) gives sessionId and code=404.
     */
    private fun params(extra: Pair<String, Any>? = null): Map<String, Any> =
        listOfNotNull("sessionId" to sessionId, extra).toMap()

    private inner class CheckoutClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            binding?.checkoutProgress?.visibility = View.VISIBLE
            FirebaseLogger.logEvent(FirebaseEvent.SP_Checkout_Web_Load_Start, params())
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            binding?.checkoutProgress?.visibility = View.GONE
            FirebaseLogger.logEvent(FirebaseEvent.SP_Checkout_Web_Load_Finish, params())
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Only main-frame failures are logged, and subresource errors are ignored; a missing
            // response logs code 0.
            if (request?.isForMainFrame == true) {
                FirebaseLogger.logEvent(FirebaseEvent.SP_Checkout_Web_Http_Error, params("code" to (errorResponse?.statusCode ?: 0)))
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (request?.isForMainFrame == true) {
                // The spinner is hidden here because a failed main-page load leaves no page to
                // show.
                binding?.checkoutProgress?.visibility = View.GONE
                FirebaseLogger.logEvent(FirebaseEvent.SP_Checkout_Web_Load_Error, params("error" to (error?.description?.toString() ?: "")))
            }
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            // The WebView cannot be used again after its renderer is gone, so the dialog closes.
            FirebaseLogger.logEvent(FirebaseEvent.SP_Checkout_Web_Render_Gone, params())
            // dismissAllowingStateLoss still works after the host has saved its state, and
            // returning true reports the loss as handled, so the app process is not killed.
            dismissAllowingStateLoss()
            return true
        }
    }

    companion object {
        private const val ARG_CHECKOUT_URL = "checkoutUrl"
        private const val ARG_SESSION_ID = "sessionId"

        /**
         * Both values are stored in arguments, so they survive fragment recreation, unlike
         * onClosed.
         */
        fun newInstance(session: SpCheckoutSessionResponse): SpCheckoutWebDialog = SpCheckoutWebDialog().apply {
            arguments = bundleOf(ARG_CHECKOUT_URL to session.checkoutUrl, ARG_SESSION_ID to session.sessionId)
        }
    }
}
