/*
 * Runs a step-by-step onboarding questionnaire whose whole answer set is one OnboardingState held
 * in the state LiveData. Every change goes through saveState, which writes it to OnboardingStore
 * before publishing it, so a recreated view model resumes on the same step. select,
 * selectCalendarDate, search and selectExam edit fields of the current step. next and back move
 * along the list from flow(multiModelEnabled) and call showStep to log the page. Leaving the
 * WRITING step runs complete, which marks onboarding done, stores role and grade, and sets
 * destination to say whether a paywall follows.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.DeviceUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.preference.Preferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.CancellationException

class NewOnboardingViewModel : BaseViewModel() {
    private val repository = OnboardingRepository()
    private val analytics = OnboardingAnalytics()
    private val multiModelEnabled = SolveAIModelConfig.shouldEnableMultiModelForNewSolve()

    /**
     * A blank stored country means no earlier run, so country is filled from the device location,
     * upper-cased with Locale.ROOT, and language from LanguageUtil. Both branches then pass
     * through restoreStep with the multi-model flag before the first value is published.
     */
    val state = MutableLiveData(
        run {
            val restored = OnboardingStore.read()
            if (restored.country.isBlank()) {
                restored.copy(
                    country = DeviceUtil.getCountryFromLocation(appContext).uppercase(Locale.ROOT),
                    language = LanguageUtil.getLanguage()
                )
            } else {
                restored
            }.restoreStep(multiModelEnabled)
        }
    )
    val recommendations = MutableLiveData<List<String>>(emptyList())
    val searchResults = MutableLiveData<List<Pair<String, String>>>(emptyList())
    val searchFailed = MutableLiveData(false)
    val searching = MutableLiveData(false)
    val destination = MutableLiveData<Destination>()
    /**
     * Set only in complete and never cleared; once true, select, next, back, search and the exam
     * and date edits do nothing.
     */
    private var finishing = false
    /**
     * Makes the WRITING page log its "Show" event once per visit: showStep resets it and
     * pageVisible sets it.
     */
    private var writingShown = false
    private val searchSlot = OnboardingSearchSlot()
    private var recommendationJob: Job? = null
    private var advanceJob: Job? = null

    /**
     * Logs the restored step's "Show" event and, on EXAM, starts loading recommendations right
     * away.
     */
    init {
        showStep()
    }

    fun select(value: String) {
        if (finishing) return
        val current = checkNotNull(state.value)
        // Each step writes only its own field; steps not listed return without saving. ROLE parses
        // value with toInt and clears education. SUBJECTS toggles: an existing entry is removed, a
        // new one is added and the list re-sorted, so ["math"] plus "biology" gives ["biology",
        // "math"]. GOAL resets every exam field and pendingPlan.
        val updated = when (current.step) {
            OnboardingStep.ROLE -> current.copy(role = value.toInt(), education = null)
            OnboardingStep.EDUCATION -> current.copy(education = value)
            OnboardingStep.SOURCE -> current.copy(source = value)
            OnboardingStep.SUBJECTS -> current.copy(
                subjects = if (current.subjects.contains(value)) current.subjects - value
                else (current.subjects + value).sortedBy { it }
            )
            OnboardingStep.GOAL -> current.copy(
                goal = value,
                examName = "",
                examId = null,
                examDate = null,
                examDateCustom = false,
                pendingPlan = false
            )
            OnboardingStep.DATE -> current.copy(examDate = value, examDateCustom = false)
            else -> return
        }
        saveState(updated)
        if (current.step == OnboardingStep.GOAL) analytics.goalSelected(value)
        if (current.step == OnboardingStep.DATE) analytics.dateSelected(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(value)), "quick_pick")
        // ROLE and EDUCATION advance by themselves 200 ms after a pick. Cancelling the pending job
        // lets quick re-taps end in one next call. The step check skips the advance if the user
        // has already moved.
        if (current.step == OnboardingStep.ROLE || current.step == OnboardingStep.EDUCATION) {
            advanceJob?.cancel()
            advanceJob = viewModelScope.launch {
                delay(200)
                if (state.value?.step == current.step) next()
            }
        }
    }

    fun selectCalendarDate(value: String) {
        val currentState = state.value ?: return
        val selected = runCatching { LocalDate.parse(value) }.getOrNull() ?: return
        // Only strictly future dates are kept; unparsable text, today or a past day is dropped
        // silently. examDateCustom true marks a calendar pick, while select stores quick picks
        // with false.
        if (finishing || currentState.step != OnboardingStep.DATE || selected <= LocalDate.now()) return
        saveState(currentState.copy(examDate = selected.toString(), examDateCustom = true))
        analytics.dateSelected(ChronoUnit.DAYS.between(LocalDate.now(), selected), "calendar")
    }

    fun canContinue(): Boolean {
        val current = state.value ?: return false
        return when (current.step) {
            OnboardingStep.ROLE -> current.role != null
            OnboardingStep.EDUCATION -> current.education != null
            OnboardingStep.SOURCE -> current.source != null
            OnboardingStep.SUBJECTS -> current.subjects.isNotEmpty()
            OnboardingStep.GOAL -> current.goal != null
            // examDate holds ISO text that LocalDate.parse accepts, and ISO dates of equal length
            // sort as text in date order, so this string comparison requires a date after today.
            OnboardingStep.DATE -> current.examDate?.let { it > LocalDate.now().toString() } == true
            OnboardingStep.EXAM -> !current.examName.isBlank()
            else -> true
        }
    }

    /**
     * Order matters: the pending auto-advance and any search are cancelled before the click is
     * logged and the step changes. A US user leaving SUBJECTS gets goal forced to daily_study
     * before flow is computed. If the current step is last in the flow, nothing moves.
     */
    fun next() {
        if (finishing || !canContinue()) return
        advanceJob?.cancel()
        clearSearch()
        val current = checkNotNull(state.value)
        // Logs WRITING's "Show" event first if pageVisible never fired, so "Show" always comes
        // before "Click".
        if (current.step == OnboardingStep.WRITING) pageVisible()
        if (current.step == OnboardingStep.EXAM && current.examCustom) analytics.examSelected("free_text", custom = true)
        analytics.page("Click", current)
        val updated = if (current.step == OnboardingStep.SUBJECTS && current.country == "US") current.copy(goal = "daily_study") else current
        if (current.step == OnboardingStep.WRITING) {
            complete(updated)
            return
        }
        val flow = updated.flow(multiModelEnabled)
        flow.getOrNull(flow.indexOf(current.step) + 1)?.let { step ->
            saveState(updated.copy(step = step))
            showStep()
        }
    }

    /**
     * Returns true when the press was consumed, by moving back or while finishing, and false on
     * the first step so the caller can run its default back action.
     */
    fun back(): Boolean {
        if (finishing) return true
        advanceJob?.cancel()
        clearSearch()
        val current = checkNotNull(state.value)
        val flow = current.flow(multiModelEnabled)
        flow.getOrNull(flow.indexOf(current.step) - 1)?.let { step ->
            saveState(current.copy(step = step))
            showStep()
            return true
        }
        return false
    }

    fun pageVisible() {
        val current = state.value ?: return
        if (current.step != OnboardingStep.WRITING || writingShown) return
        writingShown = true
        analytics.page("Show", current)
    }

    fun search(query: String) {
        if (finishing) return
        val current = state.value ?: return
        if (current.step != OnboardingStep.EXAM) return
        // Each keystroke stores the query as a custom exam name. selectExam also calls
        // clearSearch, which cancels the previous search job before the new one is created.
        selectExam(query, null, true)
        if (query.isBlank()) {
            return
        }
        searchSlot.set(viewModelScope.launch {
            // A 500 ms debounce: a keystroke within that time cancels this job before it sets
            // searching or sends a request.
            delay(500)
            searching.value = true
            try {
                deliverIfCurrent({ val now = checkNotNull(state.value); repository.search(query, now.language) }, { items ->
                    searchResults.value = items
                    analytics.examSearch(query.length, items.size)
                }) {
                    searchFailed.value = true
                    analytics.examSearch(query.length, 0)
                }
            } finally {
                // Only the job that searchSlot still owns resets the spinner, so an older
                // cancelled job cannot hide a newer search's progress.
                if (searchSlot.owns(coroutineContext[Job])) searching.value = false
            }
        })
    }

    fun clearSearch() {
        searchSlot.cancel()
        searching.value = false
        searchFailed.value = false
        searchResults.value = emptyList()
    }

    /**
     * The name is capped at 200 characters, a blank id is stored as null, and picking an exam
     * clears any exam date. Custom names are not logged here; next logs them as "free_text". A
     * null id logs "chip", otherwise "search".
     */
    fun selectExam(name: String, id: String? = null, custom: Boolean = false) {
        val current = checkNotNull(state.value)
        if (finishing || current.step != OnboardingStep.EXAM) return
        saveState(
            current.copy(
                examName = name.take(200),
                examId = id?.takeIf { it.isNotBlank() },
                examCustom = custom,
                examDate = null,
                examDateCustom = false
            )
        )
        clearSearch()
        if (!custom) analytics.examSelected(if (id == null) "chip" else "search", id.orEmpty())
    }

    fun socialProofScrolled() {
        val current = state.value ?: return
        if (current.step == OnboardingStep.SOCIAL) analytics.socialProofScrolled()
    }

    fun socialProofVisible(authors: List<String>, index: Int) {
        val current = state.value ?: return
        if (current.step != OnboardingStep.SOCIAL) return
        analytics.socialProofVisible(current, authors, index)
    }

    /**
     * Recommendation failures become an empty list, while CancellationException is rethrown so
     * cancelling the job still works. The result is applied only if the user is still on EXAM.
     */
    private fun showStep() {
        recommendationJob?.cancel()
        val current = checkNotNull(state.value)
        if (current.step == OnboardingStep.WRITING) writingShown = false else analytics.page("Show", current)
        if (current.step == OnboardingStep.EXAM) recommendationJob = viewModelScope.launch {
            val result = try { repository.recommendations(current) } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList() }
            if (state.value?.step == OnboardingStep.EXAM) recommendations.value = result
        }
    }

    /**
     * pendingPlan is true only for "exam_prep" or "daily_study". Role is stored one higher, so role 0
     * gives "1", and a null role also gives "1". Education maps to a grade, e.g. "highSchool"
     * gives 3, and unknown or null gives 5.
     */
    private fun complete(state: OnboardingState) {
        finishing = true
        saveState(
            state.copy(
                completed = true,
                pendingUpload = true,
                pendingPlan = state.goal in listOf("exam_prep", "daily_study")
            )
        )
        Preferences.global.putString("KEY_USER_ROLE", ((state.role ?: 0) + 1).toString())
        val grade = when (state.education) {
            "elementarySchool" -> 1
            "middleSchool" -> 2
            "highSchool" -> 3
            "university", "communityCollege" -> 4
            else -> 5
        }
        Preferences.global.putString("KEY_USER_GRADE", grade.toString())

        // Upload errors are swallowed so they never hold up the paywall decision below.
        viewModelScope.launch {
            try {
                repository.uploadPending()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }

        viewModelScope.launch {
            try {
                // Waits at most 2000 ms for products; a timeout yields null and goes to the error
                // path.
                val productsResult = withTimeoutOrNull(2000) { App.qsViewModel.awaitAvailableProducts() }
                val products = productsResult?.getOrNull()
                if (products.isNullOrEmpty()) {
                    reportBuyError("未获取到产品列表")
                    return@launch
                }

                // The plan is picked by a fixed basePlanId; if no product has it, no paywall is
                // shown.
                val selectedProduct = products.find { it.basePlanId == "8000018" }
                if (selectedProduct == null) {
                    reportBuyError("产品列表中没有年包产品")
                    return@launch
                }

                val basePrice = selectedProduct.storeDetails
                    ?.basePlanSubscriptionOfferDetails
                    ?.basePlan
                    ?.price
                    ?.formattedPrice ?: ""
                FirebaseLogger.logEvent(
                    "Onboarding_Annual_BasePrice",
                    mapOf("basePrice" to basePrice)
                )

                // Subscribed users get no paywall and are reported with code "1001" instead of the
                // default "1000".
                if (CacheUtil.isPlusUser) {
                    reportBuyError("用户已订阅", "1001")
                    return@launch
                }

                // isUsPrice comes from the formatted base price containing a fixed text.
                // gradeAllowed is true when that text matches or the grade is 4 or 5.
                val isUs9699 = basePrice.contains("$46.99")
                destination.value = Destination(
                    showPaywall = true,
                    isUsPrice = isUs9699,
                    gradeAllowed = isUs9699 || (grade in listOf(4, 5))
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportBuyError("未获取到产品列表,接口异常")
            }
        }
    }

    /**
     * Every failure path logs the interrupt event and still posts a no-paywall Destination, so an
     * observer of destination always gets a result after complete.
     */
    private fun reportBuyError(message: String, code: String = "1000") {
        FirebaseLogger.logEvent(
            "Test_OnBoarding_Buy_Interrupt",
            mapOf("errorMsg" to message, "errorCode" to code)
        )
        destination.value = Destination(
            showPaywall = false,
            isUsPrice = false,
            gradeAllowed = false
        )
    }

    /**
     * The store is written before the LiveData is updated, so any observer reacting to the new
     * value finds it already saved.
     */
    private fun saveState(state: OnboardingState) {
        OnboardingStore.save(state)
        this.state.value = state
    }

    /**
     * Posted once by complete: either a paywall with its price and grade flags, or showPaywall
     * false with both flags false.
     */
    data class Destination(
        val showPaywall: Boolean,
        val isUsPrice: Boolean = false,
        val gradeAllowed: Boolean = false
    )
}
