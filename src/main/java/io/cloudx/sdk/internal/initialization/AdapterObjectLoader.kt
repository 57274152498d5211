package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryError
import io.cloudx.sdk.internal.telemetry.TelemetryMetric

/**
 * Shared adapter object-loading logic: [Class.forName] + `INSTANCE` field access.
 *
 * Used by [io.cloudx.sdk.internal.privacy.AdapterPrivacyForwarder] and [AdapterMetadataResolver].
 *
 * When a [MetricsTelemetryTracker] is provided, emits [TelemetryMetric.AdapterDiscoveryFailure]
 * for link failures, missing INSTANCE fields, null instances and other load failures.
 * [ClassNotFoundException] is NOT a telemetry event.
 */
internal object AdapterObjectLoader {

    private fun buildDiscoveryFailure(className: String, message: String, description: String?) =
        TelemetryMetric.AdapterDiscoveryFailure(
            className = className,
            error = TelemetryError(
                errorCode = CloudXErrorCode.INTERNAL_ERROR.code,
                errorMessage = message,
                errorCause = description,
            ),
        )

    fun load(className: String, logger: CloudXLogger, tracker: MetricsTelemetryTracker? = null): Any? = try {
        // getField sees only public fields; `INSTANCE` is the static field of a Kotlin `object`,
        // so get(null) needs no receiver.
        val instance = Class.forName(className).getField("INSTANCE").get(null)
        // A null instance still returns null, but unlike an absent class it is tracked as a
        // discovery failure.
        if (instance == null) {
            logger.e("Adapter object INSTANCE is null: $className")
            tracker?.track(buildDiscoveryFailure(className, "null INSTANCE", null))
        }
        instance
    } catch (e: LinkageError) {
        logger.e("Adapter object failed to link: $className", e)
        tracker?.track(buildDiscoveryFailure(className, "link failure", e.toString()))
        null
    } catch (_: ClassNotFoundException) {
        logger.d("Adapter object not found: $className")
        null // absent adapter, only logged at debug level
    } catch (e: NoSuchFieldException) {
        logger.e("Adapter object missing INSTANCE field: $className", e)
        tracker?.track(buildDiscoveryFailure(className, "missing INSTANCE field", e.toString()))
        null
    } catch (e: Exception) {
        logger.e("Adapter object load failed: $className", e)
        tracker?.track(buildDiscoveryFailure(className, "unexpected failure", e.toString()))
        null
    }
}
