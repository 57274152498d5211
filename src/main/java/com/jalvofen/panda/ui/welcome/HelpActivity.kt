/*
 * Shows a static help screen. It fills in the numbered titles for steps 2 and 3 from string
 * resources, closes when the title bar's back button is tapped, and logs one analytics event each
 * time it is created.
 */
package com.jalvofen.panda.ui.welcome

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.setupEdgeToEdge
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.ui.view.TitleView

class HelpActivity : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        setupEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        findViewById<View>(R.id.layoutScroll).applySystemBarsInsets(
            false,
            false,
            false,
            true
        )
        // Titles are built as number, dot, then the localized text, for example "2." followed by
        // the step_by_step_solution string. The SetTextI18n suppression on onCreate covers this
        // concatenation.
        findViewById<TextView>(R.id.tvStep2Title).text =
            "2.${StringUtils.getString(R.string.step_by_step_solution)}"
        findViewById<TextView>(R.id.tvStep3Title).text = "3.${StringUtils.getString(R.string.history)}"
        findViewById<TitleView>(R.id.titleView).backButton.setOnClickListener {
            finish()
        }
        // Fires on every onCreate, so a recreation such as a rotation logs the event again.
        FirebaseLogger.logEvent("scan_help_page")
    }
}
