package com.jalvofen.panda.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.TeXView
import com.jalvofen.panda.databinding.ActivityGraphBinding

/**
 * 图表全屏：V2 答案里的图表放大显示。The graph is drawn square at the page width, as on the
 * answer page, with the loading group shown until it has been typed out.
 */
class GraphActivity : BaseActivity<ActivityGraphModel, ActivityGraphBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        val content = intent.getStringExtra(EXTRA_CONTENT).orEmpty()
        mDatabind.titleView.backButton.setOnClickListener { finish() }
        mDatabind.groupGraphLoading.visibility = View.VISIBLE
        mDatabind.graphView.setIsReplaceFinalAnswer(true)
        mDatabind.graphView.setTypingListener(object : TeXView.TypingListener {
            override fun onTypingComplete() {
                mDatabind.groupGraphLoading.visibility = View.GONE
            }
        })
        mDatabind.graphView.setOnLoadGraphErrorListener(object : TeXView.LoadGraphErrorListener {
            override fun onError() {
                mDatabind.groupGraphLoading.visibility = View.GONE
            }
        })
        val width = resources.displayMetrics.widthPixels
        App.appResolveDetailViewModelV2.parseAndBuildGraphData(content, width, width, LanguageUtil.getLanguage())
            ?.let { mDatabind.graphView.addGraphContent(it) }
    }

    companion object {
        private const val EXTRA_CONTENT = "graphContent"

        /** [content] is the graph event's raw content from the answer stream. */
        fun start(context: Context, content: String) {
            context.startActivity(Intent(context, GraphActivity::class.java).putExtra(EXTRA_CONTENT, content))
        }
    }
}
