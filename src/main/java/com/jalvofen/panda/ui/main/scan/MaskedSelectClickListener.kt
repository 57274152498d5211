/*
 * Logs an analytics event each time the select view is clicked and does nothing else.
 */
package com.jalvofen.panda.ui.main.scan

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.ui.view.SelectView

class MaskedSelectClickListener : SelectView.OnSelectClickListener {
    override fun onSelectClick() {
        FirebaseLogger.logEvent("scan_click_masked_select")
    }
}
