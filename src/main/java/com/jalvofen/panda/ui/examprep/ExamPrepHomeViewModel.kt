package com.jalvofen.panda.ui.examprep

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.callback.livedata.event.EventLiveData
import com.jalvofen.libbase.viewmodel.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the exam-prep home screen state, loads the course catalog and runs pull-to-refresh; the
 * default dispatcher may run launched work in place on the calling thread.
 */
class ExamPrepHomeViewModel(
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) : BaseViewModel() {
    /**
     * Loading starts as true, so the screen shows a loading state before the first refresh
     * finishes.
     */
    data class State(
        val courses: List<ExamPrepCourse> = emptyList(),
        val loading: Boolean = true,
        val failed: Boolean = false,
    )

    val state = MutableLiveData(State())

    var subject: String = "all"

    private var job: Job? = null

    private var pullRefreshJob: Job? = null

    /**
     * Generation counter: each refresh increments it, and a load only writes its result if its
     * number is still the latest.
     */
    private var sequence: Long = 0

    /**
     * Package ids already opened once without a location, so a second open can ask for an
     * ownership recheck.
     */
    private val uncertainPackages = mutableSetOf<String>()

    private val mutableRefreshing = MutableLiveData(false)

    val refreshing: LiveData<Boolean> = mutableRefreshing

    val refreshFailed: EventLiveData<Unit> = EventLiveData()

    /**
     * For example, package P with no location returns the plain route and records P; the next open
     * of P adds recheckOwnership=1; once P has a location, it is forgotten again.
     */
    fun courseRoute(course: ExamPrepCourse): ExamPrepRoute {
        val route = course.route()
        return if (course.location != null) {
            uncertainPackages.remove(course.packageId)
            route
        } else if (uncertainPackages.add(course.packageId)) {
            route
        } else {
            // Second open of a package without a location: ask the target to check ownership again
            route.copy(parameters = route.parameters + ("recheckOwnership" to "1"))
        }
    }

    fun refresh(
        network: ExamPrepViewModel,
        force: Boolean = false,
    ) {
        // Without force, a running load is kept rather than restarted.
        if (!force && job?.isActive == true) return
        val generation = ++sequence
        val previous = job
        val current = state.value
        // Keeps the current courses visible during loading and clears any earlier failure.
        state.value = State(current?.courses ?: emptyList(), true, false)
        // Starting lazily lets the job be stored and the previous one cancelled before the body
        // can run in place.
        val task = viewModelScope.launch(dispatcher, start = CoroutineStart.LAZY) {
            try {
                val courses = network.catalog()
                // A stale generation or an invalid session discards the result without touching
                // state.
                if (generation != sequence || !network.validSession()) return@launch
                courses.forEach { course ->
                    if (course.location != null) uncertainPackages.remove(course.packageId)
                }
                state.value = State(courses, false, false)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Only the latest load may mark failure, and it keeps the courses already shown.
                if (generation == sequence) {
                    val fallback = state.value
                    state.value = State(fallback?.courses ?: emptyList(), false, true)
                }
            }
        }
        job = task
        previous?.cancel()
        task.start()
    }

    fun refreshAll(
        recent: suspend () -> Boolean,
        catalog: suspend () -> Boolean,
    ) {
        val current = pullRefreshJob
        // Only one pull refresh runs at a time; a new request while it is active is ignored.
        if (current?.isActive == true) return
        mutableRefreshing.value = true
        pullRefreshJob = viewModelScope.launch(dispatcher) {
            try {
                // Both loads run concurrently; an exception in either cancels the other and
                // reaches the generic catch.
                coroutineScope {
                    val recentSuccess = async { recent() }
                    val catalogSuccess = async { catalog() }
                    val recentOk = recentSuccess.await()
                    val catalogOk = catalogSuccess.await()
                    if (!recentOk || !catalogOk) refreshFailed.value = Unit
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                refreshFailed.value = Unit
            } finally {
                // Runs even on cancellation, so the indicator never stays on.
                mutableRefreshing.value = false
            }
        }
    }

    /**
     * Joins whichever load is current and returns true only if that load finished uncancelled, is
     * still the latest, the session is valid and the state shows loaded data.
     */
    suspend fun refreshAndAwait(network: ExamPrepViewModel): Boolean {
        refresh(network)
        var active = job ?: return false
        var generation = sequence
        active.join()
        // A newer refresh may have replaced the job while waiting; follow it until it settles
        while (active !== job) {
            active = job ?: return false
            generation = sequence
            active.join()
        }
        return !active.isCancelled &&
            generation == sequence &&
            network.validSession() &&
            state.value?.let { !it.loading && !it.failed } == true
    }
}
