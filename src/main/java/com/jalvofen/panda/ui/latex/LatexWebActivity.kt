/*
 * Shows a web page bundled in the app's assets in this activity's WebView, with JavaScript turned
 * on so the page's own scripts can run.
 */
package com.jalvofen.panda.ui.latex

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.jalvofen.panda.R

class LatexWebActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_latex_web)

        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("file:///android_asset/corver.html")

    }
}
