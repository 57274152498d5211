/*
 * Launches the web screen for one AppWebDestination. start() packs the destination name and the
 * optional debug URL and source into intent extras. initView() reads them back and places an
 * AppWebFragment into the webHost container, closing the screen when the destination cannot be
 * resolved.
 */
package com.jalvofen.panda.ui.appweb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ActivityWebHostBinding
import com.jalvofen.panda.viewmodel.AppWebViewModel

/** Hosts an [AppWebFragment] for the destination passed in the intent. */
class AppWebActivity : BaseActivity<AppWebViewModel, ActivityWebHostBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState != null) return
        // A missing or unknown destination name closes the activity without showing anything.
        val destination = AppWebDestination.fromName(intent.getStringExtra(EXTRA_DESTINATION))
        if (destination == null) {
            finish()
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.webHost, AppWebFragment.newInstance(
                destination, intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_ENTRY),
            ))
            .commit()
    }

    companion object {
        private const val EXTRA_DESTINATION = "destination"
        private const val EXTRA_URL = "url"
        private const val EXTRA_ENTRY = "entry"

        /**
         * Null debug values add no extra, so the fragment receives null for them.
         */
        fun start(context: Context, destination: AppWebDestination, debugUrlOverride: String? = null, debugSource: String? = null) {
            val intent = Intent(context, AppWebActivity::class.java)
                .putExtra(EXTRA_DESTINATION, destination.name)
            debugUrlOverride?.let { intent.putExtra(EXTRA_URL, it) }
            debugSource?.let { intent.putExtra(EXTRA_ENTRY, it) }
            // Starting an activity from a non-activity context requires a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
