/*
 * Shows the user's solved problems in a RecyclerView and routes taps on them to detail, retry and
 * follow-up screens. The repository's observeSolvedMsgData stream is copied into the view model's
 * solvedProblems LiveData, and each emission is pushed into HistoryAdapter. Each row gets an
 * image, a colored status badge, an unread dot, a retry button for failed states and the latest
 * follow-up message. A row tap goes to openProblemDetail, the retry button goes to
 * handleItemClick, and the follow-up area goes through handleAskClick2, the view model and then
 * openFollowup. Each onResume asks the view model to update problems still being analyzed.
 */
package com.jalvofen.panda.ui.main.history

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.SolveBackAdHelper
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary
import com.jalvofen.panda.databinding.FragmentHistoryBinding
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import com.jalvofen.panda.ui.detail.SolveyDetailActivity
import com.jalvofen.panda.ui.detail.SolveyStreamDetailActivityV2
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.main.MainActivity
import java.io.File

class HistoryFragment : BaseFragment<HistoryViewModel, FragmentHistoryBinding>() {


    /**
     * Assigned in initView, so reading it before initView runs throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit  var recyclerView: RecyclerView

    @SuppressLint("NotifyDataSetChanged")
    override fun initView(savedInstanceState: Bundle?) {
        // 初始化 RecyclerView 和适配器
        recyclerView = mDatabind.recyclerview
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // The empty layout appears only while the submitted list is empty, and only because
        // isEmptyViewEnable is set to true on the next line.
        adapter.setEmptyViewLayout(requireContext(), R.layout.fragment_history_empty)
        adapter.isEmptyViewEnable = true

        // 观察ViewModel中的LiveData并在数据变化时更新UI
        mViewModel.solvedProblems.observe(this) {
            adapter.submitList(it)
            // Redraws every row after each emission, on top of what submitList already does.
            adapter.notifyDataSetChanged()
            // Set again on every emission; each call replaces the previous listener, so one click
            // handler is active at a time.
            adapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, _: View, position: Int ->
                val item = adapter.items[position]
                openProblemDetail(item as SolvedProblemWithMessageSummary)
            }
        }
        // Writing into solvedProblems fires the observer above, so the list follows the
        // repository's data.
        mViewModel.repository.observeSolvedMsgData().observe(this){
            mViewModel.solvedProblems.value = it
        }
    }

    private val logTag : String = "广告服务-历史记录"

    /**
     * A null activity makes the last check null == false, which is false, so a detached fragment
     * counts as inactive.
     */
    private fun isActive(): Boolean = isAdded && !isDetached && view != null && activity?.isFinishing == false
    // 适配器类
    class HistoryAdapter(
        val onRetryClick: (SolvedProblemWithMessageSummary) -> Unit,
        val onAskClick: (SolvedProblemWithMessageSummary) -> Unit
    ) :
        BaseQuickAdapter<SolvedProblemWithMessageSummary, QuickViewHolder>() {

        /**
         * Set in onCreateViewHolder, which RecyclerView calls before any bind, so onBindViewHolder
         * and statusColorMap can rely on it.
         */
        private lateinit var mContext: Context

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
            this.mContext = context
            return QuickViewHolder(R.layout.fragment_history_item, parent)
        }

        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SolvedProblemWithMessageSummary?) {
            holder.itemView.apply {
                item?.let {
                    val imageView = findViewById<ImageView>(R.id.view_image)
                    val statusTextView = findViewById<TextView>(R.id.text_status)
                    val refreshButton = findViewById<AppCompatButton>(R.id.btn_refush)
                    val dotView = findViewById<View>(R.id.view_dot)
                    val askLayout = findViewById<View>(R.id.layoutAsk)
                    val askText = findViewById<TextView>(R.id.tvAskContent)
                    // Only unread problems that succeeded get the dot; an unread value of null
                    // counts as read.
                    dotView.visibility = if (it.problem.unread == true&&it.problem.status == SolvedProblemStatus.SUCCESS.value) View.VISIBLE else View.GONE
                    // Load image using Glide
                    Glide.with(holder.itemView)
                        .load(File(it.problem.imagePath))
                        .into(imageView)

                    // Set status text and color
                    val status = SolvedProblemStatus.fromValue(it.problem.status!!)
                    // An unknown status value makes fromValue return null, and the badge then
                    // shows the FAIL text.
                    val statusText = status?.toStatusString(mContext) ?: SolvedProblemStatus.FAIL.toStatusString(mContext)
                    statusTextView.text = statusText

                    // The lookup uses the localized status text. For example, SUCCESS text gives
                    // c_40c700, and any text not in the map gives c_f6a507.
                    val colorResId = statusColorMap[statusText] ?: R.color.c_f6a507
                    // mutate gives this row its own drawable state, so setting the color does not
                    // recolor badges in other rows that share the resource.
                    val background = holder.itemView.resources.getDrawable(R.drawable.rounded_status_background).mutate() as GradientDrawable
                    background.setColor(ContextCompat.getColor(mContext, colorResId))
                    statusTextView.background = background

                    // The retry button shows only for FAIL and RECOGNIZE_FAIL. RECOGNIZE_FAIL gets
                    // the camera icon and FAIL gets the refresh icon.
                    val visible = status == SolvedProblemStatus.FAIL || status == SolvedProblemStatus.RECOGNIZE_FAIL
                    refreshButton.visibility = if (visible) View.VISIBLE else View.GONE
                    if(status == SolvedProblemStatus.RECOGNIZE_FAIL){
                        refreshButton.setBackgroundResource(R.mipmap.ic_history_camera)
                    } else {
                        refreshButton.setBackgroundResource(R.mipmap.ic_refresh_solvi)
                    }

                    // Set on click listeners
                    refreshButton.setOnClickListener {
                        // Passes the non-null row item to the fragment's retry handler, then logs
                        // the retry event.
                        onRetryClick(item)
                        FirebaseLogger.logEvent("Solve_Unsolved_Retry")
                    }
                    // A null latestMessage hides the follow-up area. The click listener is only
                    // attached while the area is visible.
                    if (it.latestMessage != null) {
                        askLayout.visibility = View.VISIBLE
                        askText.text = it.latestMessage.content
                        askLayout.setOnClickListener { onAskClick(item) }
                    } else {
                        askLayout.visibility = View.GONE
                    }

                }
            }
        }

        // Status color map
        private val statusColorMap by lazy {
            // Built lazily on the first bind, after mContext is set. It keeps the strings from
            // that context for the adapter's lifetime.
            mapOf(
                SolvedProblemStatus.SUCCESS.toStatusString(mContext) to R.color.c_40c700,
                SolvedProblemStatus.ANALYZING.toStatusString(mContext) to R.color.c_f6a507,
                SolvedProblemStatus.RECOGNIZE_FAIL.toStatusString(mContext) to R.color.c_f30a34,
                SolvedProblemStatus.FAIL.toStatusString(mContext) to R.color.c_f30a34,
                SolvedProblemStatus.REFUND.toStatusString(mContext) to R.color.c_007aff
            )
        }
    }

    /**
     * Created when the fragment is constructed, so it already exists when initView attaches it.
     * The first lambda handles retry and the second handles follow-up.
     */
    private val adapter = HistoryAdapter({ item ->
        handleItemClick(item)
    }, { item ->
        handleAskClick2(item)
    })

    override fun onResume() {
        super.onResume()
        // Refreshes problems that may still be analyzing each time the fragment comes back to the
        // foreground.
        mViewModel.updateAnalyzingProblems()
    }

    /**
     * 打开问题详情页面
     * @param problem 包含问题详情与消息的 SolvedProblemWithMessageSummary 数据对象。
     */
    fun openProblemDetail(problem: SolvedProblemWithMessageSummary) {
        // A stream v9 problem opens the V9 page only when it succeeded, goes back to MainActivity
        // when recognition failed, and otherwise only logs. Other stream versions open the V2
        // page. Non-stream problems, including an isStream of null, open SolveyDetailActivity.
        val questionId = problem.problem.questionId
        // Without a host activity, nothing opens and nothing is logged.
        activity?.let {
            if (problem.problem.isStream == true) {
                if (problem.problem.apiVersion == "v9") {
                    // V9版本：仅在成功状态下跳转解析页，识别失败回首页
                    when(problem.problem.status){
                        SolvedProblemStatus.SUCCESS.value -> {
                            SolveyStreamDetailActivityV9.launchFromHistory(it, questionId)
                            FirebaseLogger.logEvent("History_Question_Click",mapOf("questionId" to questionId))
                        }
                        SolvedProblemStatus.RECOGNIZE_FAIL.value -> {
                            MainActivity.start(it, 0)
                        }
                        else -> {
                            LogUtils.debugInfo(logTag, "V9版本且未成功，不跳转解析页: questionId=$questionId, status=${problem.problem.status}")
                        }
                    }
                } else {
                    // 其他版本：跳转到流式详情页面并埋点
                    SolveyStreamDetailActivityV2.toSolveyStreamDetailActivity(it, questionId)
                    FirebaseLogger.logEvent("History_Question_Click",mapOf("questionId" to questionId))
                }
            } else {
                SolveyDetailActivity.toSolveyDetailActivity(it, questionId)
                FirebaseLogger.logEvent("History_Question_Click",mapOf("questionId" to questionId))
            }
        }
    }

    private fun handleItemClick(item: SolvedProblemWithMessageSummary) {
        val questionId = item.problem.questionId
        activity?.let {
            // Retry acts only on stream problems; a non-stream problem or a null isStream returns
            // without doing anything.
            if (item.problem.isStream != true) return
            if (item.problem.apiVersion == "v9") {
                // V9版本：识别失败直接跳首页，其余状态跳解析页
                when(item.problem.status){
                    SolvedProblemStatus.RECOGNIZE_FAIL.value -> {
                        MainActivity.start(it, 0)
                    }
                    else -> {
                        SolveyStreamDetailActivityV9.launchFromHistory(it, questionId)
                        SolveBackAdHelper.loadAds()
                    }
                }
            } else {
                // 其他版本：直接跳到流式详情页面
                SolveyStreamDetailActivityV2.toSolveyStreamDetailActivity(it, questionId)
                FirebaseLogger.logEvent("History_Question_Click",mapOf("questionId" to questionId))
                // Ads are preloaded after the detail screen is launched.
                SolveBackAdHelper.loadAds()
            }
        }
    }

    private fun handleAskClick2(item: SolvedProblemWithMessageSummary) {
        // The lock state is read at click time and carried into the navigation callback.
        val locked = ThirdPartyModelUsageTracker.shouldLockFollowup(item.problem.questionId)
        // Navigation happens only if the view model invokes onNavigate.
        mViewModel.handleAskClick(item, onNavigate = { askIntentData -> openFollowup(locked, askIntentData) })
    }

    private fun openFollowup(locked: Boolean, askIntentData: AskIntentData) {
        activity?.let {
            // The callback may arrive after the fragment has gone, so it stops here instead of
            // starting an activity from a dead screen.
            if (!isActive()) {
                return
            }
            // The lock flag is written onto the intent data before the follow-up screen receives
            // it.
            askIntentData.isFollowupLocked = locked
            SolveAskActivity.start(it, askIntentData)

            // 使用 Firebase 埋点
            FirebaseLogger.logEvent("History_Question_Followup_Click", mapOf(
                "questionId" to askIntentData.questionId
            ))
        }
    }
}
