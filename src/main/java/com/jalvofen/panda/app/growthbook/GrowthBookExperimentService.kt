/*
 * Runs the app's GrowthBook A/B-testing client: it builds targeting attributes from user and
 * device state, serves string feature values, logs each new experiment exposure to Firebase once,
 * and lets force links override or isolate features. setup() must run first; before it has created
 * the client, the other methods return defaults or do nothing. The shared state is the client, the
 * last targeting context sent to it, an in-memory set of logged exposures, and the force-link
 * state, which is cached here and persisted in preferences. Force-link overrides are reapplied
 * after setup, after every SDK refresh and after every handled link.
 */
package com.jalvofen.panda.app.growthbook

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.DeviceUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager
import com.sdk.growthbook.GBSDKBuilder
import com.sdk.growthbook.GrowthBookSDK
import com.sdk.growthbook.model.GBBoolean
import com.sdk.growthbook.model.GBExperiment
import com.sdk.growthbook.model.GBExperimentResult
import com.sdk.growthbook.model.GBNumber
import com.sdk.growthbook.model.GBString
import com.sdk.growthbook.model.GBValue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.UUID

object GrowthBookExperimentService {
    object FeatureKey {
        const val STUDY_HOME_LINK_CHECK = "android-study-home-gb-check"
    }

    const val EXPOSURE_EVENT_NAME = "gb_exposure"
    private const val DEVICE_ID_KEY = "growthbook_device_id"
    private const val FORCE_LINK_STORE_KEY = "growthbook_forced_features_v1"
    private const val EXPOSURE_STORE_KEY = "growthbook_exposure_assignments_v1"
    /**
     * trackAssignment keeps at most this many persisted exposure keys and drops the oldest first.
     */
    private const val EXPOSURE_ASSIGNMENT_LIMIT = 1000
    const val DEVICE_ID_HEADER = "x-fennevan-gb-device-id"

    @Volatile
    private var sdk: GrowthBookSDK? = null
    /**
     * The last context passed to the SDK; refreshTargetingAttributes compares against it so
     * unchanged attributes are not sent again.
     */
    private var targetingContext: GrowthBookTargetingContext? = null
    /**
     * In-memory first layer of exposure de-duplication, checked before the persisted list.
     */
    private val exposedAssignments = mutableSetOf<String>()
    @Volatile
    private var forceLinkState: GrowthBookForceLink.State? = null

    /**
     * Collects each feature's defaultValue from the client and lets the force-link state turn that
     * map into the forced features; on any exception it only logs, so the forced features already
     * set stay in place.
     */
    fun applyForcedFeatures() {
        val client = sdk ?: return
        try {
            val state = loadForceLinkState()
            val resolved = client.getFeatures().mapValues { (_, feature) -> feature.defaultValue }
            client.setForcedFeatures(state.forcedFeatures(resolved))
        } catch (e: Exception) {
            LogUtils.debugInfo("GrowthBook", "apply forced features failed: ${e.message}")
        }
    }

    fun setup() {
        // Makes repeated calls no-ops once a client exists; if the builder throws, sdk stays null
        // and a later call tries again.
        if (sdk != null) return

        try {
            val context = buildTargetingContext()
            // Cached before the client is built so that the first refresh compares against the
            // same attributes passed to the builder.
            targetingContext = context
            // The refresh handler reapplies forced features whenever the SDK refreshes its
            // features; the tracking callback is empty because exposures are logged by stringValue
            // through logExposure.
            sdk = GBSDKBuilder(
                apiKey = if (AppConstantInfo.isDebug) "" else "",
                apiHost = AppUrlConfig.BASE_API_URL.trimEnd(*charArrayOf()) + "/solveNowServer/v1/experiments",
                networkDispatcher = GrowthBookOkHttpDispatcher(),
                attributes = context.toAttributes(),
                trackingCallback = { _, _ -> },
            ).setRefreshHandler { _, _ -> applyForcedFeatures() }.initialize()
            applyForcedFeatures()
            // Every user event rebuilds the targeting context, so login, logout and plan changes
            // reach the SDK.
            UserManager.userEventFlow
                .onEach { refreshTargetingAttributes() }
                .launchIn(MainScope())
        } catch (e: Exception) {
            LogUtils.debugInfo("GrowthBook", "setup failed: ${e.message}")
        }
    }

    /**
     * Refreshes attributes first so that the exposure reflects the current user; the returned
     * value is discarded and the call is made only for its logging.
     */
    fun trackStudyHomeLinkCheckExposure() {
        refreshTargetingAttributes()
        stringValue(FeatureKey.STUDY_HOME_LINK_CHECK, "control")
    }

    fun refreshTargetingAttributes() {
        val client = sdk ?: return
        val context = buildTargetingContext()
        // Relies on GrowthBookTargetingContext equality to skip a redundant setAttributes call.
        if (context == targetingContext) return

        targetingContext = context
        client.setAttributes(context.toAttributes())
    }

    /**
     * Every lookup that can throw is wrapped in runCatching with a fallback: premium false,
     * country empty, subscription period null and first-install time 0.
     */
    private fun buildTargetingContext(): GrowthBookTargetingContext {
        val userId = UserManager.getUserInfo()
        val isLoggedIn = UserManager.isRealLoggedIn
        val isPremium = runCatching { CacheUtil.isPlusUser() }.getOrDefault(false)
        val stableDeviceId = stableDeviceId()
        return GrowthBookTargetingContext(
            deviceId = stableDeviceId,
            userId = if (isLoggedIn) {
                // The user id is sent only for a real login; in every other case it is an empty
                // string.
                userId?.userId.orEmpty()
            } else {
                ""
            },
            appVersion = "3.1.1",
            buildVersion = "130",
            country = runCatching {
                DeviceUtil.getCountryFromLocation(appContext)
            }.getOrDefault(""),
            isPremium = isPremium,
            isLoggedIn = isLoggedIn,
            channel = null,
            subscriptionPlan = GrowthBookTargetingContext.planOf(
                isPremium = isPremium,
                periodMonths = runCatching { CacheUtil.getBackendSubscriptionInfo()?.period }.getOrNull(),
            ),
            locale = locale(),
            deviceType = deviceType(),
            isAnonymous = UserManager.isAnonymous,
            firstSeenAt = runCatching {
                CacheUtil.getFirstInstallTime().toLong()
            }.getOrDefault(0L),
        )
    }

    /**
     * The id is generated once and persisted, so it survives restarts; a stored empty string
     * counts as missing and is replaced.
     */
    fun stableDeviceId(): String {
        val existingId = Preferences.global.getString(DEVICE_ID_KEY, null)
        if (!existingId.isNullOrEmpty()) return existingId

        val generatedId = UUID.randomUUID().toString()
        Preferences.global.putString(DEVICE_ID_KEY, generatedId)
        return generatedId
    }

    /**
     * Unlike the country stored in the targeting context, this value is trimmed and upper-cased.
     */
    fun countryCode(): String = runCatching {
        DeviceUtil.getCountryFromLocation(appContext)
    }.getOrDefault("")
        .trim()
        .uppercase()

    private fun locale(): String = runCatching {
        LanguageUtil.getLanguage()
    }.getOrDefault("")

    private fun deviceType(): String {
        // Uses a 600dp smallest-width cutoff: a 411dp device reports "phone" and an 800dp device
        // reports "tablet".
        return if (appContext.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
    }

    fun experimentName(trackingKey: String): String {
        val index = trackingKey.lastIndexOf("")
        if (index > 0 && trackingKey.substring(index + 3).toIntOrNull() != null) {
            return trackingKey.substring(0, index)
        }
        return trackingKey
    }

    // Defaults to version 1 when the tracking key carries no numeric suffix.
    fun experimentVersion(trackingKey: String): Int {
        val index = trackingKey.lastIndexOf("")
        if (index > 0) {
            return trackingKey.substring(index + 3).toIntOrNull() ?: 1
        }
        return 1
    }

    /**
     * Pipe-joined, for example "f|e|1|d1|3.1.1|default". Changing any part, such as a new app
     * version or bucket version, produces a new key, so the exposure is logged again.
     */
    fun exposureAssignmentKey(
        featureKey: String,
        experimentKey: String,
        variationKey: String,
        subjectId: String,
        appVersion: String,
        bucketVersion: String,
    ): String = listOf(featureKey, experimentKey, variationKey, subjectId, appVersion, bucketVersion)
        .joinToString("|")

    /**
     * Only the hash attribute "userId" selects the account identity; any other value, including an
     * empty one, selects the device id.
     */
    fun exposureIdentity(hashAttribute: String, context: GrowthBookTargetingContext): Pair<String, String> {
        return if (hashAttribute == "userId") {
            "account" to context.accountId
        } else {
            "anonymous" to context.deviceId
        }
    }

    /**
     * bucket and variation_id are added only when they are non-null. The experiment name and
     * version are derived from the tracking key, which is also sent unchanged.
     */
    fun exposureParameters(
        featureKey: String,
        experimentKey: String,
        variationKey: String,
        variationValue: String,
        hashAttribute: String,
        bucket: Float?,
        bucketVersion: String,
        context: GrowthBookTargetingContext,
        variationId: Int? = null,
    ): Map<String, Any> = buildMap {
        val (identityType, subjectId) = exposureIdentity(hashAttribute, context)
        put("system", "sdk")
        put("feature_key", featureKey)
        put("experiment_key", experimentName(experimentKey))
        put("experiment_version", experimentVersion(experimentKey))
        put("tracking_key", experimentKey)
        put("identity_type", identityType)
        put("reporting_version", 1)
        put("variation_key", variationKey)
        put("variation_value", variationValue)
        put("hash_attribute", hashAttribute)
        if (bucket != null) {
            put("bucket", bucket.toDouble())
        }
        put("subject_id", subjectId)
        put("platform", "android")
        put("bucket_version", bucketVersion)
        put("app_version", context.appVersion)
        put("build_version", context.buildVersion)
        put("is_logged_in", context.isLoggedIn)
        put("is_premium", context.isPremium)
        put("country", context.countryCode)
        put("channel", context.channelName)
        put("locale", context.localeCode)
        put("device_type", context.deviceType)
        put("is_anonymous", context.isAnonymous)
        put("first_seen_at", context.firstSeenAt.toDouble())
        put("user_id", context.accountId)
        if (variationId != null) {
            put("variation_id", variationId)
        }
    }

    /**
     * Returns the default when there is no client, when the value is not a GBString, or when the
     * lookup throws. An exposure is considered only when the result carries both an experiment and
     * an experiment result.
     */
    fun stringValue(featureKey: String, default: String): String {
        val client = sdk ?: return default

        return try {
            val result = client.feature(featureKey)
            val experiment = result.experiment
            val experimentResult = result.experimentResult
            if (experiment != null && experimentResult != null) {
                // A feature isolated by the force-link state logs no exposure; a state that was
                // never loaded counts as not isolated.
                val isolated = forceLinkState?.isIsolated(featureKey) == true
                if (!isolated) {
                    logExposure(featureKey, experiment, experimentResult)
                }
            }

            (result.gbValue as? GBString)?.value ?: default
        } catch (e: Exception) {
            LogUtils.debugInfo("GrowthBook", "feature $featureKey failed: ${e.message}")
            default
        }
    }

    private fun logExposure(
        featureKey: String,
        experiment: GBExperiment,
        result: GBExperimentResult
    ) {
        // Users who are not bucketed into the experiment produce no event.
        if (!result.inExperiment) return

        // Falls back to a freshly built context if setup has not cached one yet.
        val context = targetingContext ?: buildTargetingContext()
        val bucketVersion = experiment.bucketVersion?.toString() ?: "default"
        val hashAttribute = result.hashAttribute.orEmpty()
        val (_, subjectId) = exposureIdentity(hashAttribute, context)
        // With no subject, for example a logged-out user in an experiment hashed on userId,
        // nothing is logged.
        if (subjectId.isEmpty()) return
        val assignmentKey = exposureAssignmentKey(
            featureKey,
            experiment.key,
            result.key,
            subjectId,
            context.appVersion,
            bucketVersion,
        )
        // Stops here unless this assignment is new both in memory and in the persisted list.
        if (!trackAssignment(assignmentKey)) return

        FirebaseLogger.logEvent(
            EXPOSURE_EVENT_NAME,
            exposureParameters(
                featureKey = featureKey,
                experimentKey = experiment.key,
                variationKey = result.key,
                variationValue = valueToString(result.value),
                hashAttribute = hashAttribute,
                bucket = result.bucket,
                bucketVersion = bucketVersion,
                context = context,
                variationId = result.variationId,
            ),
        )
    }

    /**
     * Gives GBString its raw text and booleans and numbers their toString, so the variation value
     * reaches Firebase as plain text.
     */
    private fun valueToString(value: GBValue): String = when (value) {
        is GBString -> value.value
        is GBBoolean -> value.value.toString()
        is GBNumber -> value.value.toString()
        else -> value.toString()
    }

    private fun trackAssignment(assignmentKey: String): Boolean {
        // The key is added to memory before the store is checked, so a key already persisted is
        // remembered and preferences are not read again for it.
        if (!exposedAssignments.add(assignmentKey)) return false

        val store = Preferences.global
        // Persisted as newline-separated keys; blank entries are dropped when read.
        val existing = store.getString(EXPOSURE_STORE_KEY, "")
            .orEmpty()
            .split('\n')
            .filter { it.isNotEmpty() }
            .toMutableList()
        if (existing.contains(assignmentKey)) return false

        existing.add(assignmentKey)
        // Trims from the front, where the oldest keys sit: adding a 1001st key removes the first
        // one.
        while (existing.size > EXPOSURE_ASSIGNMENT_LIMIT) {
            existing.removeAt(0)
        }
        store.putString(EXPOSURE_STORE_KEY, existing.joinToString("\n"))
        return true
    }

    private fun loadForceLinkState(): GrowthBookForceLink.State {
        // Reads preferences only on the first call; after that the cached state, or the one set by
        // handleForceLink, is returned.
        forceLinkState?.let { return it }
        val loaded = GrowthBookForceLink.State.decode(
            Preferences.global.getString(FORCE_LINK_STORE_KEY, null)
        )
        forceLinkState = loaded
        return loaded
    }

    /**
     * Returns false only when the link is not recognised as a force link; invalid links still
     * return true after a toast, so the caller treats them as handled.
     */
    fun handleForceLink(link: String): Boolean {
        val command = GrowthBookForceLink.parse(link) ?: return false
        if (command == GrowthBookForceLink.Command.Invalid) {
            ToastUtils.showShort("GrowthBook 切组链接无效")
            return true
        }

        val updated = loadForceLinkState().apply(command)
        // The new state is persisted and cached before applyForcedFeatures runs, so the overrides
        // take effect at once and survive restarts.
        Preferences.global.putString(FORCE_LINK_STORE_KEY, updated.encode())
        forceLinkState = updated
        applyForcedFeatures()

        val message = when (command) {
            is GrowthBookForceLink.Command.Force -> {
                // Lists one line per forced pair, built from each pair's first and second values.
                val variants = command.pairs.joinToString("\n") { "${it.first}${it.second}" }
                // The extra line is added only when the command forces these features alone.
                val suffix = if (command.only) "\n其他实验已隔离（取默认值）" else ""
                variants + suffix
            }
            is GrowthBookForceLink.Command.Clear -> {
                // The message differs between clearing a single feature and clearing all of them.
                command.featureKey?.let { "$it 已恢复远程分流" } ?: "已清除全部 GrowthBook 本地分配"
            }
            GrowthBookForceLink.Command.Invalid -> ""
        }
        ToastUtils.showShort(message)
        return true
    }
}
