package com.jalvofen.libbaseimpl.ext

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvofen.libbaseimpl.weight.loadCallBack.ErrorCallback
import com.jalvofen.libbaseimpl.weight.loadCallBack.LoadingCallback
import com.kingja.loadsir.core.LoadService

/** Shows the loading page, with [message] as its text. */
fun LoadService<*>.showLoading(message: String) {
    showCallback(LoadingCallback::class.java)
    setCallbackText(message)
}

/** Shows the error page, with [message] as its text. */
fun LoadService<*>.showError(message: String) {
    showCallback(ErrorCallback::class.java)
    setCallbackText(message)
}

/** Puts [message] into the first text view of the page now shown, if it has one. */
private fun LoadService<*>.setCallbackText(message: String) {
    firstTextView(loadLayout)?.text = message
}

private fun firstTextView(view: View): TextView? = when (view) {
    is TextView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstTextView(view.getChildAt(it)) }
    else -> null
}
