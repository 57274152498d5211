/*
 * Keeps one user's list of recent learning records as LiveData states, loading them through an
 * injected loader, showing a per-user cache first, and deleting records optimistically. Three
 * counters guard async work: generation drops results of superseded jobs, sessionVersion marks
 * user switches and full resets, and the shared per-user mutation counters let every instance see
 * another instance's changes. refresh starts work, deleteRecord removes a record and then calls
 * invalidate, and invalidate bumps the shared counter and clears the cache. Every coroutine result
 * is applied only if the generation, uid and mutation count still match those captured at its
 * start.
 */
package com.jalvofen.panda.ui.main.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.app.network.flashcards.flashcardsApiService
import com.jalvofen.panda.user.manager.UserManager
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loading, removal, the clock and both dispatchers are injected; the default dispatcher is
 * Main.immediate, so LiveData is set with value from coroutines.
 */
class NewHomeViewModel(
    private val load: suspend () -> List<RecentLearning>,
    private val currentUid: () -> String?,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val cache: RecentLearningCache? = null,
    private val now: () -> Long = { nowMillis() },
    private val cacheDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val remove: suspend (RecentLearning) -> Unit = { learning ->
        RecentLearningRepository(flashcardsApiService).delete(learning)
    },
    private val deleteAnalytics: RecentDeleteAnalytics = RecentDeleteAnalytics(),
) : BaseViewModel() {

    // Default wiring reads the repository, takes the uid from currentVerifiedUid and uses the
    // local cache.
    constructor() : this(
        load = { RecentLearningRepository(flashcardsApiService).load() },
        currentUid = ::currentVerifiedUid,
        cache = LocalRecentLearningCache(),
    )

    sealed class RecentState {
        object Loading : RecentState()
        data class Ready(val records: List<RecentLearning>) : RecentState()
        object Error : RecentState()
    }

    companion object {
        /**
         * Serializes every cache read, write and clear across instances.
         */
        private val cacheLock = Any()

        // Per-user mutation counters, shared by all view model instances.
        private val mutations = ConcurrentHashMap<String, AtomicLong>()

        /**
         * Comes from nanoTime, so it is monotonic and only fit for measuring intervals such as the
         * 10 second refresh throttle.
         */
        fun nowMillis(): Long = System.nanoTime() / 1_000_000

        /**
         * Returns the Firebase uid only when UserManager reports a real login whose userId is the
         * same; otherwise null, which refresh treats as signed out.
         */
        fun currentVerifiedUid(): String? {
            val firebaseUser = FirebaseAuth.getInstance().currentUser ?: return null
            val uid = firebaseUser.uid ?: return null
            val userManager = UserManager
            if (!userManager.isRealLoggedIn) return null
            return uid.takeIf { it == userManager.getUserInfo()?.userId }
        }
    }

    private var cacheLoaded = false

    @Volatile
    private var generation = 0L
    private var sessionVersion = 0L

    private val mutableRecent = MutableLiveData<RecentState>(RecentState.Ready(emptyList()))
    val recent: LiveData<RecentState> = mutableRecent

    var filter: RecentLearning.Filter = RecentLearning.Filter.ALL
        set(value) {
            field = value
        }

    private var ownerUid: String? = null
    private var observedMutation = 0L
    private var recordsMutation: Long? = null
    private val pendingDeletes = mutableSetOf<RecentLearning>()
    private val mutableRevision = MutableLiveData(0L)
    val revision: LiveData<Long> = mutableRevision
    private var refreshJob: Job? = null

    // True only when the shown list was loaded at the mutation count this instance observed, that
    // count is still the shared one, the owner is still signed in, and the record is in the Ready
    // list.
    fun owns(record: RecentLearning): Boolean {
        val uid = ownerUid
        return uid != null &&
            uid == currentUid() &&
            recordsMutation == observedMutation &&
            observedMutation == (mutations[uid]?.get() ?: 0L) &&
            (mutableRecent.value as? RecentState.Ready)?.records?.contains(record) == true
    }

    // Returns false without removing anything when the record is not owned or owns fails; the cast
    // below is safe because owns required a Ready state.
    suspend fun deleteRecord(record: RecentLearning): Boolean {
        if (!record.owned || !owns(record)) return false
        val uid = ownerUid
        val version = sessionVersion
        val records = (mutableRecent.value as RecentState.Ready).records
        val index = records.indexOf(record)
        // Marks the record pending so a reload started during removal filters it out, and bumps
        // generation so a running refresh cannot restore it.
        pendingDeletes += record
        generation++
        refreshJob?.cancel()
        refreshJob = null
        mutableRecent.value = RecentState.Ready(records - record)
        try {
            remove(record)
            // If the user, session or shared count changed while removing, the result belongs to a
            // stale list, so no analytics or invalidate are done.
            if (uid == null ||
                uid != currentUid() ||
                uid != ownerUid ||
                version != sessionVersion ||
                observedMutation != (mutations[uid]?.get() ?: 0L)
            ) return false
            deleteAnalytics.result(record, true)
            pendingDeletes -= record
            // Retains the shown list; only EXAM_PREP deletions trigger a reload.
            invalidate(
                retainRecords = true,
                reload = record.kind == RecentLearning.Kind.EXAM_PREP,
            )
            return true
        } catch (exception: Exception) {
            if (
                uid == null ||
                uid != currentUid() ||
                uid != ownerUid ||
                version != sessionVersion ||
                observedMutation != (mutations[uid]?.get() ?: 0L)
            ) throw exception
            // Put the record back where it was unless a matching one is already shown.
            val current = (mutableRecent.value as? RecentState.Ready)?.records
            // Records match by kind plus epId, or id when epId is null. The index is clamped:
            // removing the 5th of 5 and failing after the list shrank to 2 puts it back at
            // position 2.
            if (
                current != null &&
                current.none { it.kind == record.kind && (it.epId ?: it.id) == (record.epId ?: record.id) }
            ) {
                val restored = current.toMutableList().apply { add(index.coerceAtMost(size), record) }
                mutableRecent.value = RecentState.Ready(restored)
            }
            if (exception !is CancellationException) {
                deleteAnalytics.result(record, false, exception)
            }
            throw exception
        } finally {
            // Also runs on the stale early return, so pendingDeletes never keeps the record.
            pendingDeletes -= record
        }
    }

    fun clearCachedRecords(uid: String) {
        // Failures while clearing are swallowed, and it runs on the caller's thread.
        cache?.let { runCatching { synchronized(cacheLock) { it.clear(uid) } } }
    }

    fun invalidate(retainRecords: Boolean = true, reload: Boolean = true) {
        // Raising sessionVersion makes any running deleteRecord skip its follow-up steps.
        if (!retainRecords) sessionVersion++
        mutableRevision.value = (mutableRevision.value ?: 0L) + 1L
        generation++
        val previousJob = refreshJob
        refreshJob = null
        // With no fetch time, the next refresh is not throttled, and cacheLoaded = true skips
        // reading the cache that is cleared below.
        lastFetchTime = null
        cacheLoaded = true
        currentUid()?.let { uid ->
            observedMutation = mutations.getOrPut(uid) { AtomicLong() }.incrementAndGet()
            // A retained list loaded at the old count is advanced with it: recordsMutation 3
            // becomes 4 when observed goes from 3 to 4, so owns stays true. Otherwise owns stays
            // false until a reload.
            if (retainRecords && recordsMutation == observedMutation - 1) {
                recordsMutation = observedMutation
            }
            clearCachedRecords(uid)
        }
        if (!retainRecords) {
            recordsMutation = null
            mutableRecent.value = RecentState.Loading
        }
        // refreshJob was nulled first so refresh does not return early on the old active job.
        if (reload) refresh(showLoading = !retainRecords)
        previousJob?.cancel()
    }

    private var lastFetchTime: Long? = null
    private var successfulGeneration = -1L

    fun refresh(force: Boolean = false, showLoading: Boolean = true) {
        val uid = currentUid()
        var oldJob: Job? = null
        // A user change resets all per-user state, clears the previous owner's cache, and shows an
        // empty list.
        if (uid == null || uid != ownerUid) {
            sessionVersion++
            generation++
            oldJob = refreshJob
            refreshJob = null
            ownerUid?.let(::clearCachedRecords)
            ownerUid = uid
            observedMutation = uid?.let { mutations[it]?.get() } ?: 0L
            lastFetchTime = null
            cacheLoaded = false
            recordsMutation = null
            pendingDeletes.clear()
            filter = RecentLearning.Filter.ALL
            mutableRecent.value = RecentState.Ready(emptyList())
        }
        if (uid == null) {
            oldJob?.cancel()
            return
        }

        // Another instance changed this user's records since they were last observed.
        val currentMutation = mutations[uid]?.get() ?: 0L
        // The cache may predate the other instance's change, so it is skipped; recordsMutation is
        // left as is, so owns stays false until this reload lands.
        if (currentMutation != observedMutation) {
            sessionVersion++
            observedMutation = currentMutation
            generation++
            oldJob = refreshJob
            refreshJob = null
            lastFetchTime = null
            cacheLoaded = true
            mutableRevision.value = (mutableRevision.value ?: 0L) + 1L
        }

        if (refreshJob?.isActive == true) return
        if (!force) {
            val lastFetched = lastFetchTime
            // A negative difference falls outside the range, so the fetch goes ahead.
            if (lastFetched != null && now() - lastFetched in 0 until 10L * 1_000L) return
        }
        val requestGeneration = ++generation
        val snapshotMutation = observedMutation
        var previousReady = mutableRecent.value as? RecentState.Ready
        // Loading is shown only while no list has been loaded for the current count.
        if (showLoading && recordsMutation == null) mutableRecent.value = RecentState.Loading
        // Starting lazily lets refreshJob point at this job, and the old job be cancelled, before
        // any of its body runs.
        val refresh = viewModelScope.launch(dispatcher, start = CoroutineStart.LAZY) {
            try {
                if (!cacheLoaded && cache != null) {
                    // Set before reading, so each session reads the cache at most once.
                    cacheLoaded = true
                    val cached = withContext(cacheDispatcher) {
                        runCatching { synchronized(cacheLock) { cache.read(uid) } }.getOrNull()
                    }
                    if (
                        requestGeneration != generation ||
                        uid != currentUid() ||
                        snapshotMutation != (mutations[uid]?.get() ?: 0L)
                    ) return@launch
                    if (cached != null) {
                        recordsMutation = snapshotMutation
                        previousReady = RecentState.Ready(cached)
                        mutableRecent.value = previousReady
                    }
                }
                val fresh = load()
                // Drops fresh records that match a pending delete by kind and epId or id.
                val merged = fresh.filter { loaded ->
                    pendingDeletes.none { pending ->
                        pending.kind == loaded.kind && (pending.epId ?: pending.id) == (loaded.epId ?: loaded.id)
                    }
                }
                if (requestGeneration != generation || uid != currentUid() || snapshotMutation != (mutations[uid]?.get() ?: 0L)) return@launch
                lastFetchTime = now()
                successfulGeneration = requestGeneration
                recordsMutation = snapshotMutation
                mutableRecent.value = RecentState.Ready(merged)
                cache?.let {
                    withContext(cacheDispatcher) {
                        runCatching {
                            synchronized(cacheLock) {
                                // Checked again under the lock so a stale list never overwrites a
                                // newer one.
                                if (requestGeneration == generation && uid == currentUid() && snapshotMutation == (mutations[uid]?.get() ?: 0L)) it.write(uid, merged)
                            }
                        }
                    }
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
                if (requestGeneration == generation && uid == currentUid() && snapshotMutation == (mutations[uid]?.get() ?: 0L)) {
                    mutableRecent.value = when {
                        // Keeps the last list loaded for this session on failure; with only the
                        // initial empty Ready and recordsMutation null, Error is shown instead.
                        previousReady != null && recordsMutation != null -> previousReady
                        else -> RecentState.Error
                    }
                }
            }
        }
        refreshJob = refresh
        oldJob?.cancel()
        refresh.start()
    }

    // Forces a refresh without the loading state, or joins the one already running.
    suspend fun refreshAndAwait(): Boolean {
        val uid = currentUid() ?: return false
        refresh(force = true, showLoading = false)
        while (true) {
            val activeJob = refreshJob ?: return false
            val requestGeneration = generation
            activeJob.join()
            // When a newer job replaced the joined one, the loop waits on that job instead. True
            // only if this last job finished with the generation read before joining, for the same
            // user and shared count.
            if (activeJob === refreshJob) {
                return !activeJob.isCancelled &&
                    successfulGeneration == requestGeneration &&
                    ownerUid == uid && uid == currentUid() &&
                    observedMutation == (mutations[uid]?.get() ?: 0L)
            }
        }
    }
}
