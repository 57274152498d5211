package io.cloudx.sdk.internal.testing

/** Marks APIs meant only for the SDK's own testing. */
@RequiresOptIn(message = "Internal testing API of the CloudX SDK.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class CXInternalTestingApi
