/*
 * Runs a multi-step onboarding flow by turning each OnboardingState emitted by the view model into
 * screen content. User actions go back to the view model (select, next, back, search, selectExam,
 * selectCalendarDate), which emits a new state for renderState to draw. renderState rebuilds the
 * header, options, media or social content only when the step changes. On every emission it
 * restyles the current selection and the continue button. The rendering helpers share state
 * through currentStep, the option binding maps, the stored insets and socialJob. When destination
 * emits, the activity opens either the paywall or the main screen once, then finishes.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.LanguageUtils
import com.hjq.shape.view.ShapeView
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbaseimpl.base.BaseVbActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ActivityNewOnboardingBinding
import com.jalvofen.panda.databinding.ItemOnboardingMetricBinding
import com.jalvofen.panda.databinding.ItemOnboardingOptionBinding
import com.jalvofen.panda.databinding.ItemOnboardingReviewBinding
import com.jalvofen.panda.databinding.ItemOnboardingRoleBinding
import com.jalvofen.panda.databinding.ItemOnboardingStatBinding
import com.jalvofen.panda.databinding.ViewOnboardingSocialBinding
import com.jalvofen.panda.databinding.ViewOnboardingValueBinding
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class NewOnboardingActivity : BaseVbActivity<NewOnboardingViewModel, ActivityNewOnboardingBinding>() {
    /**
     * Last step that was rendered; it is null until the first state arrives, so the first emission
     * always rebuilds. layoutMedia, applySafeContentPadding, resumeMedia and renderSearchResults
     * all branch on it, so it must be set before they run.
     */
    private var currentStep: OnboardingStep? = null
    /**
     * Set to true around each setText on the search field that the code makes itself, so the
     * TextWatcher does not start a search for text the user never typed.
     */
    private var suppressSearchWatcher = false
    /**
     * navigated makes sure destination launches only one screen, even if the LiveData emits again.
     * socialJob is the review auto-advance coroutine; it is cancelled on every step change and in
     * onDestroy.
     */
    private var socialJob: Job? = null; private var navigated = false; private lateinit var welcomeAnimation: OnboardingWelcomeAnimation
    /**
     * Keyboard height from the latest insets dispatch. It only affects padding on the EXAM step
     * and is reset to 0 when leaving EXAM.
     */
    private var imeBottomInset = 0
    /**
     * Bindings keyed by option key (roles use their numeric id as a string), so updateSelection
     * can restyle items by checking membership in the selected set. Both maps are cleared whenever
     * the options are rebuilt.
     */
    private val optionBindings = mutableMapOf<String, ItemOnboardingOptionBinding>(); private val roleBindings = mutableMapOf<String, ItemOnboardingRoleBinding>()
    /**
     * Union of system bars and display cutout, kept so padding can be recomputed on a step change
     * without waiting for a new insets dispatch.
     */
    private var systemInsets = Insets.NONE
    private val viewBinding: ActivityNewOnboardingBinding get() = mViewBind
    private val activityViewModel: NewOnboardingViewModel get() = mViewModel

    /** Social-step update that the pre-draw runnables (BuildSocialPreDraw, ReviewDotsPreDraw*) run. */
    internal var pendingSocialUpdate: (() -> Unit)? = null
    /**
     * Internal bridges give other types in the module the view model, dp conversion, rendering and
     * color lookup without exposing the private helpers.
     */
    internal val onboardingModel: NewOnboardingViewModel get() = mViewModel
    internal fun toDp(value: Int) = value.dp()
    internal fun render(state: OnboardingState) = renderState(state)

    /**
     * Wraps the base context through LanguageUtils before anything else runs, so every later
     * resource lookup uses the context it returns.
     */
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(LanguageUtils.attachBaseContext(newBase))
    /**
     * renderSearchResults reads the current values of searchResults, searching and searchFailed
     * itself, so a change in any one redraws all three consistently. Recommendations are redrawn
     * only while EXAM is showing. For a non-null destination, showPaywall chooses
     * VipBuyMoreAIActivity (source "onBoarding"); otherwise MainActivity opens. finish() then
     * removes onboarding from the back stack.
     */
    override fun createObserver() { activityViewModel.state.observe(this, ::renderState); activityViewModel.recommendations.observe(this) { if (currentStep == OnboardingStep.EXAM) showRecommendations() }; activityViewModel.searchResults.observe(this) { renderSearchResults() }; activityViewModel.searching.observe(this) { renderSearchResults() }; activityViewModel.searchFailed.observe(this) { renderSearchResults() }; activityViewModel.destination.observe(this) { destination -> if (destination != null && !navigated) { navigated = true; if (destination.showPaywall) VipBuyMoreAIActivity.start(this, "onBoarding", destination.isUsPrice, destination.gradeAllowed) else MainActivity.start(this); finish() } } }
    /**
     * dp multiplies by density and truncates, so 6 at density 2.75 gives 16.5, which becomes 16px.
     */
    private fun Int.dp() = (this * resources.displayMetrics.density).toInt(); internal fun resolveColor(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

    /**
     * welcomeAnimation is lateinit and used by renderState, onPause and onDestroy, so it is
     * created first.
     */
    override fun initView(savedInstanceState: Bundle?) {
        welcomeAnimation = OnboardingWelcomeAnimation(listOf(viewBinding.welcome.logo1, viewBinding.welcome.logo2, viewBinding.welcome.logo3))
        // The listener stores the bar, cutout and keyboard insets, then recomputes padding.
        // Returning the insets unchanged lets child views still receive them. requestApplyInsets
        // forces the first dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.safeContent) { _: View, insets: WindowInsetsCompat ->
            systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()); imeBottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom; applySafeContentPadding()
            insets
        }; ViewCompat.requestApplyInsets(viewBinding.safeContent)
        viewBinding.welcome.content.applySystemBarsInsets(bottom = false)
        // layoutMedia derives the viewport height from the root and captions sizes, so it reruns
        // when either changes. The size-only checks skip pure moves, and layoutMedia skips writes
        // that change nothing, which keeps it from retriggering these listeners.
        viewBinding.media.root.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) layoutMedia() }; viewBinding.media.captions.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom -> if (bottom - top != oldBottom - oldTop) layoutMedia() }
        // Status bar icons are dark in light mode and light in night mode.
        val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        setAppearanceLightStatusBars(!isDarkMode); viewBinding.back.setOnClickListener { activityViewModel.back() }; viewBinding.continueButton.setOnClickListener { activityViewModel.next() }
        // Only afterTextChanged does work. It forwards the query only on the EXAM step and only
        // when the text did not come from the activity's own setText.
        viewBinding.search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) { if (!suppressSearchWatcher && activityViewModel.state.value?.step == OnboardingStep.EXAM) activityViewModel.search(text?.toString().orEmpty()) }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        // Tapping the status line (loading, error or no results) reruns the search with the
        // current text.
        viewBinding.searchStatus.setOnClickListener { activityViewModel.search(viewBinding.search.text?.toString().orEmpty()) }
        // The calendar sheet returns its pick as a "date" string; a result without one is ignored.
        supportFragmentManager.setFragmentResultListener("onboardingCalendarResult", this) { _, result -> result.getString("date")?.let(activityViewModel::selectCalendarDate) }
        // back() returns false when there is no earlier step, and then the activity closes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) { override fun handleOnBackPressed() { if (!activityViewModel.back()) finish() } })
    }

    /**
     * Does nothing while media is hidden. Captions bottom padding is 110dp plus the bottom inset:
     * at density 3 with a 48px inset that is 378px. AIO and SUBJECT_VALUE let the viewport fill
     * the parent. Other steps get whatever the captions leave: a 2000px root with 700px captions
     * gives 1300, and the result is clamped at 0. SNAP pins the video to the bottom centre; the
     * other steps centre it.
     */
    private fun layoutMedia() {
        if (viewBinding.media.root.visibility != View.VISIBLE) return; val bottom = 110.dp() + systemInsets.bottom
        if (viewBinding.media.captions.paddingBottom != bottom) viewBinding.media.captions.setPadding(24.dp(), 24.dp(), 24.dp(), bottom)
        val mediaHeight = if (currentStep == OnboardingStep.AIO || currentStep == OnboardingStep.SUBJECT_VALUE) viewGroupLayoutMatchParent() else max(viewBinding.media.root.height - viewBinding.media.captions.height, 0)
        if (viewBinding.media.viewport.layoutParams.height != mediaHeight) viewBinding.media.viewport.updateLayoutParams { height = mediaHeight }
        val gravity = if (currentStep == OnboardingStep.SNAP) Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM else Gravity.CENTER; if ((viewBinding.media.video.layoutParams as FrameLayout.LayoutParams).gravity != gravity) viewBinding.media.video.updateLayoutParams<FrameLayout.LayoutParams> { this.gravity = gravity }
    }
    private fun viewGroupLayoutMatchParent() = android.view.ViewGroup.LayoutParams.MATCH_PARENT
    /**
     * Top padding drops to 0 on EP_VALUE or while media shows, so that content runs under the
     * status bar. The bottom uses the larger of the nav inset and the keyboard: with a 48px nav
     * bar and a 900px keyboard on EXAM it is 900. layoutMedia follows because the captions padding
     * depends on the insets.
     */
    private fun applySafeContentPadding() {
        val top = if (currentStep == OnboardingStep.EP_VALUE || viewBinding.media.root.visibility == View.VISIBLE) 0 else systemInsets.top
        val bottom = if (currentStep == OnboardingStep.EXAM) imeBottomInset else 0
        viewBinding.safeContent.setPadding(systemInsets.left, top, systemInsets.right, max(systemInsets.bottom, bottom)); layoutMedia()
    }
    override fun navigationBarContrastEnforced() = false
    /**
     * Releases the welcome animation, stops the video and cancels the social loop before the base
     * teardown.
     */
    override fun onDestroy() { welcomeAnimation.dispose(); viewBinding.media.video.stopPlayback(); socialJob?.cancel(); super.onDestroy() }
    /**
     * Pauses every media source; onResume brings back only the ones the current step uses.
     */
    override fun onPause() { viewBinding.media.video.pause(); viewBinding.media.animation.pauseAnimation(); welcomeAnimation.pause(); super.onPause() }
    override fun onResume() { super.onResume(); resumeMedia() }
    /**
     * The welcome animation resumes only on WELCOME. When media is visible, whichever of the
     * animation view or the video view is visible (MODELS uses the animation) is restarted.
     */
    private fun resumeMedia() { if (currentStep == OnboardingStep.WELCOME) welcomeAnimation.resume(); if (viewBinding.media.root.visibility == View.VISIBLE) if (viewBinding.media.animation.visibility == View.VISIBLE) viewBinding.media.animation.resumeAnimation() else viewBinding.media.video.start() }

    /**
     * Adds one ShapeView per review, with a 3dp radius and the inactive color. The first and last
     * dots start at 4dp and the rest at 6dp. On each page selection, position % count maps the
     * virtual adapter position back to a review index (1502 with 5 reviews gives 2). Every dot is
     * then resized: the dot at that index and the last dot get 4dp, the others 6dp.
     */
    private fun bindReviewDots(context: ViewOnboardingSocialBinding, count: Int) {
        repeat(count) { index -> val dot = ShapeView(this); dot.layoutParams = LinearLayout.LayoutParams(if (index == 0 || index == count - 1) 4.dp() else 6.dp(), if (index == 0 || index == count - 1) 4.dp() else 6.dp()).apply { marginStart = 4.dp(); marginEnd = 4.dp() }; dot.shapeDrawableBuilder.setRadius(3.dp().toFloat()).setSolidColor(resolveColor(R.color.ob_dot_inactive)).intoBackground(); context.dots.addView(dot) }
        context.reviews.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() { override fun onPageSelected(position: Int) { val logical = position % count; repeat(count) { index -> val size = if (index == logical || index == count - 1) 4 else 6; context.dots.getChildAt(index).updateLayoutParams { width = size.dp(); height = (if (index == logical || index == count - 1) 4 else 6).dp() } } } })
    }

    /**
     * Swaps the scroll content for the media panel. Title, subtitle and asset name come from the
     * step, and SUBJECT_VALUE picks its texts by state.category(). MODELS uses a bold font and a
     * 14sp subtitle; other steps use 16sp.
     */
    @Suppress("LongMethod") private fun showMediaStep(state: OnboardingState) { viewBinding.stepScroll.isVisible = false; viewBinding.media.root.isVisible = true; val parent = state.role == 1; val (title, subtitle, asset) = when (state.step) { OnboardingStep.SNAP -> Triple(R.string.ob_scan_subject_title, R.string.ob_scan_subject_subtitle, "onboarding_snap"); OnboardingStep.MODELS -> Triple(R.string.ob_accuracy_title, R.string.ob_accuracy_description, ""); OnboardingStep.TUTOR -> Triple(R.string.ob_onboarding_title, R.string.ob_onboarding_subtitle, "aitutor_ob"); OnboardingStep.AIO -> Triple(if (parent) R.string.ob_study_tool_title_parent else R.string.ob_aio_title, if (parent) R.string.ob_study_tool_subtitle_parent else R.string.ob_aio_subtitle, "onboarding_aio"); OnboardingStep.SUBJECT_VALUE -> when (state.category()) { "medicine" -> Triple(R.string.ob_medicine_value_title, R.string.ob_medicine_value_subtitle, "subject_medicine"); "business" -> Triple(R.string.ob_business_value_title, R.string.ob_business_value_subtitle, "subject_business_v2"); else -> Triple(R.string.ob_general_value_title, R.string.ob_general_value_subtitle, "visual_answer") } else -> Triple(R.string.ob_writing_onboarding_title, R.string.ob_writing_onboarding_subtitle, "onboarding_aio_writing") }; viewBinding.media.title.setText(title); viewBinding.media.subtitle.setText(subtitle); viewBinding.media.title.typeface = ResourcesCompat.getFont(this, if (state.step == OnboardingStep.MODELS) R.font.inter_bold else R.font.poppins_semibold); viewBinding.media.subtitle.textSize = if (state.step == OnboardingStep.MODELS) 14f else 16f; viewBinding.media.viewport.setBackgroundResource(when (state.step) { OnboardingStep.SNAP -> R.color.ob_snap_video_bg; OnboardingStep.AIO -> R.color.ob_aio_video_bg; else -> R.color.color_bg_secondary }); viewBinding.media.captions.setBackgroundResource(if (state.step == OnboardingStep.MODELS) R.color.color_bg_secondary else R.color.color_bg_primary); val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // MODELS plays a JSON animation in a black or light variant. Other steps look up a raw
        // resource named ob_<asset>_<dark|light> by name (SNAP in dark mode gives
        // ob_onboarding_snap_dark) and play it from an android.resource URI. Once prepared, the
        // video loops muted and starts only if the activity is already resumed; otherwise onResume
        // starts it. Returning true from the error listener marks errors as handled, so VideoView
        // shows no error dialog.
        viewBinding.media.animation.isVisible = state.step == OnboardingStep.MODELS; viewBinding.media.video.isVisible = state.step != OnboardingStep.MODELS; if (state.step == OnboardingStep.MODELS) viewBinding.media.animation.setAnimation("onboarding/multi_model_verification_${if (isDarkMode) "black" else "light"}.json") else { val resourceId = resources.getIdentifier("ob_${asset}_${if (isDarkMode) "dark" else "light"}", "raw", packageName); viewBinding.media.video.setVideoURI(Uri.parse("android.resource://$packageName/$resourceId")); viewBinding.media.video.setOnPreparedListener { player -> player.isLooping = true; player.setVolume(0f, 0f); if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) viewBinding.media.video.start() }; viewBinding.media.video.setOnErrorListener { _, _, _ -> true } }
        // layoutMedia is posted so it runs after layout has given the root and captions real
        // heights.
        if (state.step == OnboardingStep.SUBJECT_VALUE) viewBinding.continueButton.setText(R.string.ob_business_value_cta); viewBinding.media.root.post { layoutMedia() } }

    /**
     * Called only on a step change, after the option views were cleared. It fills the header and
     * builds the content for the new step.
     */
    private fun renderStepHeaderAndOptions(state: OnboardingState) { when (state.step) {
        // Role keys are the numeric role ids the view model stores
        OnboardingStep.ROLE -> { setStepHeader(R.string.ob_onboarding_role_title, R.string.ob_onboarding_role_subtitle); listOf(0 to (R.string.ob_onboarding_role_student to R.drawable.ob_onboarding_role_full_time_student), 3 to (R.string.ob_onboarding_role_other to R.drawable.ob_onboarding_role_part_time_learner), 2 to (R.string.ob_onboarding_role_teacher to R.drawable.ob_onboarding_role_educator), 1 to (R.string.ob_onboarding_role_parent to R.drawable.ob_onboarding_role_parent)).chunked(2).forEach { rows -> val row = LinearLayout(this); row.orientation = LinearLayout.HORIZONTAL; rows.forEach { (role, value) -> val item = ItemOnboardingRoleBinding.inflate(layoutInflater, row, false); item.image.setImageResource(value.second); item.label.setText(value.first); item.root.setOnClickListener { activityViewModel.select(role.toString()) }; roleBindings[role.toString()] = item; row.addView(item.root) }; viewBinding.options.addView(row) } }
        // The parent role (1) gets grade wording. state.educationOptions() decides which keys
        // appear and in what order. getValue throws for a key outside these six, so the options
        // must come from this map.
        OnboardingStep.EDUCATION -> { val isParent = state.role == 1; setStepHeader(if (isParent) R.string.ob_onboarding_grade_title else R.string.ob_education_title, if (isParent) R.string.ob_onboarding_grade_subtitle else R.string.ob_education_subtitle); val educationChoices = mapOf("university" to ("🎓" to R.string.ob_education_university), "communityCollege" to ("🏫" to R.string.ob_education_community), "highSchool" to ("📚" to R.string.ob_education_high_school), "middleSchool" to ("✏️" to R.string.ob_education_middle_school), "elementarySchool" to ("🎒" to R.string.ob_onboarding_grade_elementary), "others" to ("🧩" to R.string.ob_education_others)); state.educationOptions().forEach { key -> val value = educationChoices.getValue(key); addDefaultOption(key, getString(value.second), emoji = value.first) } }
        // Eight fixed source keys, shown without emoji.
        OnboardingStep.SOURCE -> { setStepHeader(R.string.ob_source_title, R.string.ob_source_subtitle); listOf("news_article_blog" to R.string.ob_source_news, "friends_family" to R.string.ob_source_friends, "google_search" to R.string.ob_source_google, "app_store" to R.string.ob_source_appstore, "youtube" to R.string.ob_source_youtube, "instagram" to R.string.ob_source_instagram, "tiktok" to R.string.ob_source_tiktok, "others" to R.string.ob_source_other).forEach { (key, label) -> addDefaultOption(key, getString(label)) } }
        // Unlike single-choice steps, several subjects can be highlighted because updateSelection
        // uses the whole state.subjects set.
        OnboardingStep.SUBJECTS -> { setStepHeader(R.string.ob_subject_title, R.string.ob_subject_subtitle); listOf(Triple("math", "🔢", R.string.ob_subject_math), Triple("business_economics", "📊", R.string.ob_subject_business), Triple("medicine_health", "🏥", R.string.ob_subject_medicine), Triple("science_engineering", "🔬", R.string.ob_subject_science), Triple("social_science_humanities", "📝", R.string.ob_subject_social), Triple("arts_media", "🎙️", R.string.ob_subject_arts), Triple("general_studies", "📚", R.string.ob_subject_general)).forEach { addDefaultOption(it.first, getString(it.third), emoji = it.second) } }
        // The key "exam_prep" is the value buildSocialStep checks to switch to the exam variant.
        OnboardingStep.GOAL -> { setStepHeader(R.string.ob_onboarding_goal_title, R.string.ob_onboarding_goal_subtitle); addDefaultOption("daily_study", getString(R.string.ob_onboarding_goal_daily_title), emoji = "📚", detail = getString(R.string.ob_onboarding_goal_daily_body)); addDefaultOption("exam_prep", getString(R.string.ob_onboarding_goal_exam_title), emoji = "🎯", detail = getString(R.string.ob_onboarding_goal_exam_body)) }
        // Prefills the search with the stored exam name while the watcher is suppressed, so no
        // search fires. showRecommendations then builds the option list.
        OnboardingStep.EXAM -> { setStepHeader(R.string.ob_onboarding_exam_title, R.string.ob_onboarding_exam_subtitle); suppressSearchWatcher = true; viewBinding.search.setText(state.examName); suppressSearchWatcher = false; showRecommendations() }
        // Preset keys are ISO yyyy-MM-dd strings for 1, 2, 3 and 7 days ahead, computed at render
        // time. "customDate" runs its own action to open the calendar sheet instead of calling
        // select.
        OnboardingStep.DATE -> { setStepHeader(R.string.ob_onboarding_exam_date_title, R.string.ob_onboarding_exam_date_subtitle); listOf(1 to R.string.ob_onboarding_exam_date_tomorrow, 2 to R.string.ob_onboarding_exam_date_in_2_days, 3 to R.string.ob_onboarding_exam_date_in_3_days, 7 to R.string.ob_onboarding_exam_date_in_7_days).forEach { (days, label) -> addDefaultOption(LocalDate.now().plusDays(days.toLong()).toString(), getString(label)) }; addDefaultOption("customDate", getString(R.string.ob_onboarding_exam_date_pick)) { showCalendarSheet() } }
        // EP_VALUE and SOCIAL build custom panels, WELCOME adds nothing, and every remaining step
        // shows media.
        OnboardingStep.EP_VALUE -> buildValueIntro()
        OnboardingStep.SOCIAL -> buildSocialStep(state)
        OnboardingStep.WELCOME -> Unit
        else -> showMediaStep(state)
    } }

    @Suppress("LongMethod")
    private fun buildSocialStep(state: OnboardingState) {
        // The parent title is used only for role 1 when the goal is not exam prep.
        val examPrep = state.goal == "exam_prep"; setStepHeader(if (state.role == 1 && !examPrep) R.string.ob_social_proof_title_parent else R.string.ob_social_title); viewBinding.continueButton.setText(R.string.ob_social_continue)
        val social = ViewOnboardingSocialBinding.inflate(layoutInflater, viewBinding.options, false)
        // Builds two or three stats: ratings, exam plans only when exam prep is the goal, and
        // questions. Ratings is always index 0, so it is the one that gets stars and laurel
        // images.
        buildList { add("30,000+" to R.string.ob_social_proof_ratings_caption); if (examPrep) add("290,000+" to R.string.ob_social_proof_exam_plans_caption); add("200,000,000+" to R.string.ob_social_proof_questions_caption) }.forEachIndexed { index, (number, caption) -> val stat = ItemOnboardingStatBinding.inflate(layoutInflater, social.stats, false); stat.number.text = number; stat.caption.setText(caption); stat.stars.isVisible = index == 0; if (index == 0) { stat.leftLaurel.setImageResource(R.drawable.ob_social_proof_laurel_top); stat.rightLaurel.setImageResource(R.drawable.ob_social_proof_laurel_top) }; social.stats.addView(stat.root) }
        // offscreenPageLimit 1 keeps the neighbouring pages laid out, so the cards that peek in
        // from each side are drawn.
        val reviews = OnboardingReviews.forState(this, state); val adapter = ReviewAdapter(reviews, examPrep); social.reviews.adapter = adapter; social.reviews.offscreenPageLimit = 1; bindReviewDots(social, reviews.size)
        // Carousel sizing needs the real width. If the pager is already laid out it sizes now;
        // otherwise a one-shot listener removes itself and sizes on the first layout.
        if (social.reviews.isLaidOut && !social.reviews.isLayoutRequested) layoutReviewCarousel(social, reviews, examPrep) else social.reviews.addOnLayoutChangeListener(object : View.OnLayoutChangeListener { override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) { v.removeOnLayoutChangeListener(this); layoutReviewCarousel(social, reviews, examPrep) } }); viewBinding.options.addView(social.root)
        // repeatOnLifecycle runs the loop only while resumed and restarts it on resume. Every 2200
        // ms it stops any fling on ViewPager2's inner RecyclerView (its first child) and
        // smooth-scrolls forward one page.
        socialJob = lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.RESUMED) { while (isActive) { delay(2200); (social.reviews.getChildAt(0) as RecyclerView).stopScroll(); social.reviews.setCurrentItem(social.reviews.currentItem + 1, true) } } }
    }

    /**
     * Builds three metric rows (plan, practice, review) inside a value panel under the options.
     */
    private fun buildValueIntro() {
        setStepHeader(R.string.ob_onboarding_value_intro_title, R.string.ob_onboarding_value_intro_subtitle)
        val valuePanel = ViewOnboardingValueBinding.inflate(layoutInflater, viewBinding.options, false)
        listOf(Triple(R.drawable.ob_onboarding_value_expert_icon, R.string.ob_onboarding_value_intro_plan_title, R.string.ob_onboarding_value_intro_plan_body), Triple(R.drawable.ob_onboarding_value_mock_icon, R.string.ob_onboarding_value_intro_practice_title, R.string.ob_onboarding_value_intro_practice_body), Triple(R.drawable.ob_onboarding_value_analysis_icon, R.string.ob_onboarding_value_intro_review_title, R.string.ob_onboarding_value_intro_review_body)).forEach { (icon, title, body) ->
            val metric = ItemOnboardingMetricBinding.inflate(layoutInflater, valuePanel.metrics, false)
            metric.icon.setImageResource(icon)
            metric.title.setText(title)
            metric.subtitle.setText(body)
            valuePanel.metrics.addView(metric.root)
        }
        viewBinding.options.addView(valuePanel.root)
        // Removing and re-adding the title and subtitle appends them after stepContent's other
        // children. renderState puts them back at index 0 and 1 on the next step change.
        viewBinding.stepContent.removeView(viewBinding.stepTitle); viewBinding.stepContent.removeView(viewBinding.stepSubtitle); viewBinding.stepContent.addView(viewBinding.stepTitle); viewBinding.stepContent.addView(viewBinding.stepSubtitle)
    }

    /**
     * SOCIAL and EP_VALUE drop the horizontal padding. SOCIAL gives options height 0 and weight 1,
     * so the carousel fills the space left over; other steps wrap content.
     */
    private fun layoutStepViews(step: OnboardingStep) {
        val flat = step == OnboardingStep.SOCIAL || step == OnboardingStep.EP_VALUE; viewBinding.stepContent.setPadding(if (flat) 0 else 20.dp(), 0, if (flat) 0 else 20.dp(), if (step == OnboardingStep.SOCIAL) 0 else 20.dp()); viewBinding.options.updateLayoutParams<LinearLayout.LayoutParams> { height = if (step == OnboardingStep.SOCIAL) 0 else ViewGroup.LayoutParams.WRAP_CONTENT; weight = if (step == OnboardingStep.SOCIAL) 1f else 0f; topMargin = when (step) { OnboardingStep.EP_VALUE -> 0; OnboardingStep.SOCIAL -> 16.dp(); else -> 20.dp() } }
        // Title side margins are 24dp on EP_VALUE, 20dp on SOCIAL and 0 elsewhere. Top margins are
        // 50dp, 24dp and 8dp in the same order.
        viewBinding.stepTitle.updateLayoutParams<LinearLayout.LayoutParams> { marginStart = when { step == OnboardingStep.EP_VALUE -> 24.dp(); flat -> 20.dp(); else -> 0 }; marginEnd = marginStart; topMargin = when (step) { OnboardingStep.EP_VALUE -> 50.dp(); OnboardingStep.SOCIAL -> 24.dp(); else -> 8.dp() } }
        // Subtitle side margins are 24dp on the flat steps; the top margin is 16dp on EP_VALUE and
        // 8dp otherwise.
        viewBinding.stepSubtitle.updateLayoutParams<LinearLayout.LayoutParams> { marginStart = if (flat) 24.dp() else 0; marginEnd = marginStart; topMargin = 16.dp().takeIf { step == OnboardingStep.EP_VALUE } ?: 8.dp() }
    }

    /**
     * Card width is min(289dp, width − 64dp) for exam prep and 78% of the width otherwise. For a
     * 1080px pager at density 3, exam prep gives 867px, and the side inset is (1080 − 867 − 36) /
     * 2 = 88px. Padding the inner RecyclerView with clipping turned off lets the neighbouring
     * cards show in that inset.
     */
    private fun layoutReviewCarousel(social: ViewOnboardingSocialBinding, reviews: List<OnboardingReviews.Review>, examPrep: Boolean) {
        val cardWidth = if (examPrep) min(289.dp(), social.reviews.width - 64.dp()) else (social.reviews.width * 0.78f).toInt(); val recycler = social.reviews.getChildAt(0) as RecyclerView; val inset = max((social.reviews.width - cardWidth - 12.dp()) / 2, 0); recycler.setPadding(inset, 0, inset, 0); recycler.clipToPadding = false; recycler.clipChildren = false; recycler.overScrollMode = View.OVER_SCROLL_NEVER
        // Measures every review body with a 14sp inter_regular paint at card width minus 32dp (at
        // least 1px). The pager height is the tallest body plus 158dp (exam) or 154dp, and never
        // less than 241dp. At density 3, a 300px body without exam prep gives 300 + 462 = 762px.
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * resources.displayMetrics.scaledDensity; typeface = ResourcesCompat.getFont(this@NewOnboardingActivity, R.font.inter_regular) }
        val bodyHeight = reviews.maxOf { StaticLayout.Builder.obtain(it.body, 0, it.body.length, textPaint, max(cardWidth - 32.dp(), 1)).setIncludePad(false).setLineSpacing(3.dp().toFloat(), 1f).build().height }; social.reviews.updateLayoutParams { height = max(241.dp(), bodyHeight + if (examPrep) 158.dp() else 154.dp()) }
        // Runs after the inner list lays out. Each page is forced to cardWidth, pulled 12dp toward
        // the centre per page of offset and shrunk 8% in height, so at offset 1 and density 3 that
        // is −36px and scaleY 0.92. Starting at reviews.size × 300 lands on review 0 deep in the
        // virtual range, leaving room to page both ways. requestTransform applies the transformer
        // to the first pages before they draw.
        recycler.doOnLayout { social.reviews.setPageTransformer { page, position -> page.updateLayoutParams { width = cardWidth }; page.translationX = -position * 12.dp(); page.scaleY = 1f - abs(position) * 0.08f }; social.reviews.setCurrentItem(reviews.size * 300, false); social.reviews.doOnPreDraw { social.reviews.requestTransform() } }
    }

    /**
     * A null subtitle hides the subtitle view instead of leaving old text in it.
     */
    private fun setStepHeader(title: Int, subtitle: Int? = null) { viewBinding.stepTitle.setText(title); viewBinding.stepSubtitle.isVisible = subtitle != null; subtitle?.let(viewBinding.stepSubtitle::setText) }
    /**
     * The emoji view hides when the emoji is blank, and the detail view hides when detail is null.
     * A click runs action when there is one and otherwise calls select(key). Registering under the
     * key lets updateSelection find the row again.
     */
    private fun addOption(key: String, label: String, emoji: String, detail: String?, action: (() -> Unit)?) = ItemOnboardingOptionBinding.inflate(layoutInflater, viewBinding.options, false).apply { this.label.text = label; this.emoji.text = emoji; this.emoji.isVisible = emoji.isNotBlank(); this.detail.text = detail; this.detail.isVisible = detail != null; root.setOnClickListener { action?.invoke() ?: activityViewModel.select(key) }; optionBindings[key] = this; viewBinding.options.addView(root) }
    private fun addDefaultOption(key: String, label: String, emoji: String = "", detail: String? = null, action: (() -> Unit)? = null) = addOption(key, label, emoji, detail, action)
    private fun showCalendarSheet() = OnboardingCalendarSheet.show(supportFragmentManager, activityViewModel.state.value?.examDate)
    /**
     * For DATE, nothing is highlighted without a date. "customDate" is highlighted when the date
     * was picked from the calendar or matches none of the preset keys, for example a date saved on
     * an earlier day. Otherwise the matching preset is highlighted.
     */
    private fun updateSelection(state: OnboardingState) { val selected = when (state.step) { OnboardingStep.ROLE -> setOf(state.role?.toString()); OnboardingStep.EDUCATION -> setOf(state.education); OnboardingStep.SOURCE -> setOf(state.source); OnboardingStep.SUBJECTS -> state.subjects.toSet(); OnboardingStep.GOAL -> setOf(state.goal); OnboardingStep.EXAM -> setOf(state.examName); OnboardingStep.DATE -> when { state.examDate == null -> emptySet(); state.examDateCustom || state.examDate !in optionBindings -> setOf("customDate"); else -> setOf(state.examDate) } ; else -> emptySet() }
        // Selected options get the selected fill and a 2dp brand stroke. Unselected DATE rows keep
        // a hairline of max(0.5 × density, 1): 1px at density 3, where 1.5 truncates to 1. Other
        // unselected rows have no stroke.
        optionBindings.forEach { (key, binding) -> val active = key in selected; binding.root.isSelected = active; binding.root.shapeDrawableBuilder.setSolidColor(resolveColor(if (active) R.color.ob_selected else R.color.ob_card)).setStrokeColor(resolveColor(if (active) R.color.ob_brand else if (state.step == OnboardingStep.DATE) R.color.color_divider else android.R.color.transparent)).setStrokeSize(if (active) 2.dp() else if (state.step == OnboardingStep.DATE) max((0.5f * resources.displayMetrics.density).toInt(), 1) else 0).intoBackground() }
        // A selected role card tilts by −3°, takes the brand fill and gets a white label.
        roleBindings.forEach { (key, binding) -> val active = key in selected; binding.root.rotation = if (active) -3f else 0f; binding.root.shapeDrawableBuilder.setSolidColor(resolveColor(if (active) R.color.ob_brand else R.color.ob_card)).intoBackground(); binding.label.setTextColor(resolveColor(if (active) android.R.color.white else R.color.color_text_primary)) }
        updateDateSummary(state)
    }

    /**
     * Full rebuild only on a step change. Leaving EXAM hides the keyboard and clears its inset.
     * Media and the social loop are stopped, views and bindings cleared, and title and subtitle
     * restored to the top. currentStep is assigned before the helpers that read it. WELCOME makes
     * the scroll invisible rather than gone, so it keeps its space. ROLE to SUBJECTS move in
     * quarters and GOAL to DATE in thirds; a 900px track on EXAM gets a 600px bar, with the width
     * set after the track is measured. If the activity is already resumed, media is started here
     * because onResume will not fire.
     */
    private fun renderState(state: OnboardingState) {
        if (currentStep != state.step) { if (currentStep == OnboardingStep.EXAM) { viewBinding.search.clearFocus(); WindowCompat.getInsetsController(window, viewBinding.root).hide(WindowInsetsCompat.Type.ime()); imeBottomInset = 0 }; viewBinding.media.video.stopPlayback(); viewBinding.media.animation.cancelAnimation(); welcomeAnimation.pause(); socialJob?.cancel(); optionBindings.clear(); roleBindings.clear(); viewBinding.options.removeAllViews(); viewBinding.stepContent.removeView(viewBinding.stepTitle); viewBinding.stepContent.removeView(viewBinding.stepSubtitle); viewBinding.stepContent.addView(viewBinding.stepTitle, 0); viewBinding.stepContent.addView(viewBinding.stepSubtitle, 1); viewBinding.root.setBackgroundResource(if (state.step == OnboardingStep.SOCIAL) R.drawable.ob_social_proof_bg else R.color.color_bg_secondary); viewBinding.searchBox.isVisible = false; viewBinding.searchStatus.isGone = true; viewBinding.searchResults.removeAllViews(); viewBinding.stepSubtitle.isVisible = true; viewBinding.stepScroll.isVisible = true; viewBinding.media.root.isVisible = false; viewBinding.welcome.root.isVisible = state.step == OnboardingStep.WELCOME; viewBinding.navigation.isVisible = state.step in listOf(OnboardingStep.ROLE, OnboardingStep.EDUCATION, OnboardingStep.SOURCE, OnboardingStep.SUBJECTS, OnboardingStep.GOAL, OnboardingStep.EXAM, OnboardingStep.DATE); viewBinding.stepScroll.isVisible = state.step != OnboardingStep.WELCOME; viewBinding.continueButton.isVisible = state.step !in listOf(OnboardingStep.ROLE, OnboardingStep.EDUCATION); viewBinding.continueButton.setText(if (state.step == OnboardingStep.WELCOME) R.string.ob_welcome_get_started else R.string.ob_common_continue); currentStep = state.step; layoutStepViews(state.step); renderStepHeaderAndOptions(state); viewBinding.mediaSpacer.isVisible = viewBinding.media.root.isVisible; applySafeContentPadding(); if (state.step == OnboardingStep.WELCOME) viewBinding.stepScroll.isInvisible = true; viewBinding.stepScroll.scrollTo(0, 0); val progress = when (state.step) { OnboardingStep.ROLE -> 0.25f; OnboardingStep.EDUCATION -> 0.5f; OnboardingStep.SOURCE -> 0.75f; OnboardingStep.SUBJECTS, OnboardingStep.DATE -> 1f; OnboardingStep.GOAL -> 1f / 3f; OnboardingStep.EXAM -> 2f / 3f; else -> 0f }; viewBinding.progressTrack.isVisible = progress > 0f; viewBinding.progressTrack.post { viewBinding.progress.updateLayoutParams { width = (viewBinding.progressTrack.width * progress).toInt() } }; if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) resumeMedia(); }
        // Recomputed on every emission because a selection can change canContinue without changing
        // the step; the button is dimmed to 0.4 when disabled.
        viewBinding.continueButton.isEnabled = activityViewModel.canContinue(); viewBinding.continueButton.alpha = if (activityViewModel.canContinue()) 1f else 0.4f
        updateSelection(state)
    }

    /**
     * runCatching turns a null or unparsable examDate into a hidden summary. Days left is clamped
     * at 0, and exactly 1 uses the singular string. The date is formatted in the configuration's
     * first locale.
     */
    private fun updateDateSummary(state: OnboardingState) {
        val date = runCatching { LocalDate.parse(state.examDate) }.getOrNull(); viewBinding.dateSummary.root.isVisible = state.step == OnboardingStep.DATE && date != null; if (state.step == OnboardingStep.DATE && date != null) { val locale = getResources().getConfiguration().getLocales().get(0); viewBinding.dateSummary.selectedDate.text = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)); val daysLeft = max(ChronoUnit.DAYS.between(LocalDate.now(), date), 0L).toInt(); viewBinding.dateSummary.daysLeft.text = if (daysLeft == 1) getString(R.string.ob_onboarding_exam_date_days_left_one) else getString(R.string.ob_onboarding_exam_date_days_left_other, daysLeft) } }
    /**
     * Each recommendation's name is both its key and its label, and the row selects it directly.
     * Reapplying the selection highlights the exam already chosen.
     */
    private fun showRecommendations() { viewBinding.options.removeAllViews(); optionBindings.clear(); activityViewModel.recommendations.value.orEmpty().forEach { addDefaultOption(it, it) { selectRecommendation(it) } }; viewBinding.searchBox.isVisible = true; activityViewModel.state.value?.let(::updateSelection) }
    /**
     * Fills the search field with the chosen name while the watcher is suppressed, so picking a
     * recommendation does not start a search.
     */
    private fun selectRecommendation(name: String) { activityViewModel.selectExam(name); suppressSearchWatcher = true; viewBinding.search.setText(name); suppressSearchWatcher = false; viewBinding.search.clearFocus() }
    /**
     * Runs only on EXAM. The status line shows while searching, after a failure, or for a
     * non-blank query with no results. Its text prefers loading, then error, then no results. Each
     * (id, name) result becomes a row that selects both values.
     */
    private fun renderSearchResults() { if (currentStep != OnboardingStep.EXAM) return; viewBinding.searchResults.removeAllViews(); val results = activityViewModel.searchResults.value.orEmpty(); val searching = activityViewModel.searching.value == true; val failed = activityViewModel.searchFailed.value == true; viewBinding.searchStatus.isVisible = searching || failed || (!viewBinding.search.text.isNullOrBlank() && results.isEmpty()); viewBinding.searchStatus.setText(if (searching) R.string.new_home_loading else if (failed) R.string.new_home_error else R.string.ob_onboarding_exam_no_results); results.forEach { (id, name) -> ItemOnboardingOptionBinding.inflate(layoutInflater, viewBinding.searchResults, false).apply { emoji.isVisible = false; label.text = name; root.setOnClickListener { selectExam(name, id) }; viewBinding.searchResults.addView(root) } } }
    /**
     * Passes the exam id along with the name, then clears the results and status so the list
     * closes on the picked exam.
     */
    private fun selectExam(name: String, id: String) { activityViewModel.selectExam(name, id); suppressSearchWatcher = true; viewBinding.search.setText(name); suppressSearchWatcher = false; viewBinding.searchResults.removeAllViews(); viewBinding.searchStatus.isGone = true; viewBinding.search.clearFocus() }

    // Large virtual item count lets the carousel page endlessly in both directions
    class ReviewAdapter(private val reviews: List<OnboardingReviews.Review>, private val examPrep: Boolean) : RecyclerView.Adapter<ReviewAdapter.Holder>() { override fun getItemCount() = reviews.size * 1000; override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemOnboardingReviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)); override fun onBindViewHolder(holder: Holder, position: Int) { val review = reviews[position % reviews.size]; holder.binding.avatar.setImageResource(review.avatar); holder.binding.author.setText(review.author); holder.binding.identity.setText(review.identity); holder.binding.title.setText(review.title); holder.binding.body.setText(review.body); holder.binding.examStars.isVisible = examPrep; holder.binding.stars.isVisible = !examPrep; holder.binding.reviewCard.shapeDrawableBuilder.setSolidColor(ContextCompat.getColor(holder.itemView.context, if (examPrep) R.color.color_bg_primary else R.color.ob_review_card)).setStrokeSize(if (examPrep) 0 else holder.itemView.resources.displayMetrics.density.toInt()).intoBackground() }; class Holder(val binding: ItemOnboardingReviewBinding) : RecyclerView.ViewHolder(binding.root) }
}
