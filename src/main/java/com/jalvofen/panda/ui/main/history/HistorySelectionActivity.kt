/*
 * Shows the question history as a selectable list and returns the chosen question ids, plus the
 * view model's uid, to the caller as an activity result. initView checks the session first, then
 * wires every click to a view model call, observes its state and starts the load. An auth listener
 * closes the screen whenever the view model no longer reports a valid session, and onDestroy
 * removes that listener. render rebuilds all views from one State, so each visibility and enabled
 * flag follows from loading, failed, rows and count.
 */
package com.jalvofen.panda.ui.main.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbaseimpl.base.BaseVbActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ActivityHistorySelectionBinding

class HistorySelectionActivity :
    BaseVbActivity<HistorySelectionViewModel, ActivityHistorySelectionBinding>() {

    /**
     * The tapped question id goes to the view model, and a true result from toggle shows the limit
     * toast.
     */
    private val adapter = HistorySelectionAdapter { id ->
        if (mViewModel.toggle(id)) showLimitToast()
    }
    private val authStateListener = FirebaseAuth.AuthStateListener {
        if (!mViewModel.validSession()) finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This check runs before any views are wired or data is loaded, so an invalid session
        // closes the screen without starting a load or registering the auth listener.
        if (!mViewModel.validSession()) {
            finish()
            return
        }
        mViewBind.layoutRoot.applySystemBarsInsets()
        mViewBind.btnClose.setOnClickListener { finish() }
        mViewBind.historyList.layoutManager = LinearLayoutManager(this)
        mViewBind.historyList.adapter = adapter
        mViewBind.btnRetry.setOnClickListener { mViewModel.load() }
        mViewBind.selectAll.setOnClickListener {
            if (mViewModel.toggleAll()) showLimitToast()
        }
        mViewBind.btnConfirm.setOnClickListener {
            val ids = mViewModel.confirm()
            // With nothing selected the screen stays open and no result is set.
            if (ids.isEmpty()) return@setOnClickListener
            setResult(RESULT_OK, Intent()
                .putStringArrayListExtra(EXTRA_QUESTION_IDS, ArrayList(ids))
                .putExtra(EXTRA_UID, mViewModel.uid))
            finish()
        }
        mViewModel.state.observe(this) { render(it) }
        // The listener is added only after the session check passes, and onDestroy removes it
        // again.
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener)
        mViewModel.load()
    }

    override fun onDestroy() {
        FirebaseAuth.getInstance().removeAuthStateListener(authStateListener)
        super.onDestroy()
    }

    private fun render(state: HistorySelectionViewModel.State) {
        adapter.submitList(state.rows)
        // The status area covers three cases: loading shows the spinner and loading text, failed
        // shows retry and the error text, and loaded but empty shows the empty icon and empty
        // text.
        mViewBind.statusContainer.visibility =
            if (state.loading || state.failed || state.rows.isEmpty()) View.VISIBLE else View.GONE
        mViewBind.loading.visibility = if (state.loading) View.VISIBLE else View.GONE
        mViewBind.btnRetry.visibility = if (state.failed) View.VISIBLE else View.GONE
        mViewBind.emptyIcon.visibility =
            if (!state.loading && !state.failed && state.rows.isEmpty()) View.VISIBLE else View.GONE
        // Loading is checked first, so a state that is both loading and failed shows the loading
        // text.
        mViewBind.statusText.setText(when {
            state.loading -> R.string.new_home_loading
            state.failed -> R.string.something_went_wrong
            else -> R.string.ep_history_empty
        })
        mViewBind.selectAll.apply {
            isEnabled = state.rows.isNotEmpty() && !state.loading && !state.failed
            isChecked = state.allSelected
            // With count 0 the label is the select-all text alone. With 3 rows selected but not
            // all, it becomes the select text formatted with 3 through new_home_filter_count.
            val label = getString(
                if (state.allSelected || state.count == 0) R.string.ep_history_select_all
                else R.string.ep_history_select
            )
            text = if (state.count == 0) label
                else getString(R.string.new_home_filter_count, label, state.count)
        }
        mViewBind.btnConfirm.apply {
            // Confirm needs at least one selection and a settled, successful load, and it is drawn
            // at half opacity when disabled.
            isEnabled = state.count > 0 && !state.failed && !state.loading
            alpha = if (isEnabled) 1f else 0.5f
        }
    }

    private fun showLimitToast() {
        // The number 20 is passed only as the format argument of the limit message.
        ToastUtils.showShort(getString(R.string.ep_history_limit, 20))
    }

    companion object {
        const val EXTRA_QUESTION_IDS = "questionIds"
        const val EXTRA_UID = "historyUid"
    }
}
