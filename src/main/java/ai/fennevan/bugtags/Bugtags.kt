/*
 * Exposes a singleton whose functions Java sees as static methods, for starting with an
 * application and options, naming screens, tracking events, showing, intercepting OkHttp calls and
 * attaching WebViews.
 */
package ai.fennevan.bugtags

import android.app.Activity
import android.app.Application
import android.webkit.WebView
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor

object Bugtags {

    /**
     * Except teamConfig, every field is a provider function rather than a fixed value, and all
     * default to null.
     */
    data class Options(
        val teamConfig: String? = null,
        val env: (() -> String)? = null,
        val user: (() -> Map<String, Any>)? = null,
        val experiments: (() -> Map<String, Any>)? = null,
        val businessIds: (() -> Map<String, Any>)? = null,
        val extra: (() -> Map<String, Any>)? = null
    )

    @JvmStatic
    @JvmOverloads
    fun start(application: Application, options: Options = Options()) {
    }

    @JvmStatic
    @JvmOverloads
    fun setScreen(activity: Activity, title: String? = null, webUrl: String? = null) {
    }

    @JvmStatic
    @JvmOverloads
    fun track(event: String, params: Map<String, Any?> = emptyMap(), channel: String = "firebase") {
    }

    @JvmStatic
    fun show() {
    }

    // Pass-through interceptor: forwards the request unchanged
    @JvmStatic
    fun okHttpInterceptor(): Interceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    @JvmStatic
    @JvmOverloads
    fun attachWebView(view: WebView, origins: Set<String> = emptySet()): Boolean {
        return false
    }
}
