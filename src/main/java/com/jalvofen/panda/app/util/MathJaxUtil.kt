/*
 * Renders text in a WebView by loading an inline HTML page whose base URL is the mathpix asset
 * folder. The page appends a script tag for bundle.js, then polls every 10 ms until
 * window.markdownToHTML exists. At that point it converts the text and replaces the output div's
 * contents. Until conversion happens, the div shows the raw text.
 */
package com.jalvofen.panda.app.util

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import org.json.JSONObject

object MathJaxUtil {

    fun loadHtmlToWebView(webView: WebView, context: Context, textToInsert:String) {

        // The inline script that loads bundle.js and converts the text needs JavaScript enabled.
        webView.settings.javaScriptEnabled = true
        // The text is embedded twice. JSONObject.quote makes it a JavaScript string for the
        // converter, and TextUtils.htmlEncode escapes it for the placeholder div so its markup is
        // not interpreted before conversion.
        webView.loadDataWithBaseURL("file:///android_asset/flutter_tex/js/mathpix/",
            """
            <!DOCTYPE html>
            <html lang="en" data-lt-installed="true">
            <head>
              <meta charset="utf-8">
              <script>
                let script = document.createElement('script');
                script.src = "file:///android_asset/flutter_tex/js/mathpix/bundle.js";
                document.head.append(script);
        
                // 检查 markdownToHTML 函数是否可用
                function checkMarkdownToHTML() {
                    if (typeof window.markdownToHTML === 'function') {
                        clearInterval(checker);
        
                        const input = ${JSONObject.quote(textToInsert)};
                        const output = document.getElementById('output');
                        const options = { htmlTags: true };
                        const html = window.markdownToHTML(input, options);
                        output.innerHTML = html;
                    }
                }
        
                var checker = setInterval(checkMarkdownToHTML, 10);
              </script>
            </head>
        
            <body>
              <div id="frame">
                <br clear="all">
                <div id="output">${TextUtils.htmlEncode(textToInsert)}</div> <!-- 直接显示 textToInsert -->
              </div>
            </body>
            </html>
            """, "text/html", "UTF-8", null)
    }
}
