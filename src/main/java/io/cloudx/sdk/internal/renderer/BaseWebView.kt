package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/*
* BaseWebView - Base class for WebView wrappers that need proper cleanup
* 
* Purpose:
* Detaches the WebView from its parent and removes its child views before
* destroying it. Subclasses should override destroy() to clean up
* their listeners/handlers, then call super.destroy().
*/
open class BaseWebView(context: Context) : WebView(context.applicationContext) {
    
    /**
     * Override this to clean up listeners, handlers, and other resources
     * before the WebView is destroyed.
     * 
     * Default implementation removes WebView from parent and destroys.
     * Subclasses should clean up their listeners first, then call super.destroy().
     */
    override fun destroy() {
        // Remove from parent if attached
        (parent as? ViewGroup)?.removeView(this)
        
        // Remove all child views
        removeAllViews()
        
        // Destroy the WebView
        super.destroy()
    }
}
