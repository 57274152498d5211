package com.jalvofen.panda.ui.main.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.base.BaseVbActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ActivityHomeHistoryChatBinding
import com.jalvofen.panda.ui.main.aitutor.AITutorFragment
import com.jalvofen.panda.ui.main.history.HistoryFragment

/**
 * Hosts the main tabs that open as their own screen: 1 solve history, 2 the AI tutor chat.
 */
class HomeHistoryChatActivity : BaseVbActivity<BaseViewModel, ActivityHomeHistoryChatBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        val index = intent.getIntExtra(EXTRA_INDEX, TAB_HISTORY)
        mViewBind.titleView.setBackClickListener { finish() }
        // This title bar has the back button, so the tutor page is told it stands alone and hides its own.
        mViewBind.titleView.setText(getString(if (index == TAB_TUTOR) R.string.chat else R.string.history))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentHost, if (index == TAB_TUTOR) AITutorFragment().apply { arguments = bundleOf("standalone" to true) } else HistoryFragment())
                .commit()
        }
    }

    companion object {
        const val TAB_HISTORY = 1
        const val TAB_TUTOR = 2
        private const val EXTRA_INDEX = "index"

        fun start(context: Context, index: Int) {
            context.startActivity(Intent(context, HomeHistoryChatActivity::class.java).putExtra(EXTRA_INDEX, index)
                .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
