/*
 * Models the initialization endpoint as a sealed choice: three fixed singletons each carry one
 * URL, while Custom takes any URL string.
 */
package io.cloudx.sdk.internal.testing

@Deprecated("Internal use only. Do not use.")
@CXInternalTestingApi
sealed class CXInitServer(val url: String) {
    @Deprecated("Internal use only. Do not use.")
    object Production : CXInitServer("https://pro.cloudx.io/sdk")

    @Deprecated("Internal use only. Do not use.")
    object Development : CXInitServer("https://provisioning-dev.cloudx.io/sdk")

    @Deprecated("Internal use only. Do not use.")
    object Staging : CXInitServer("https://provisioning-stage.cloudx.io/sdk")

    /**
     * A plain class, so two Custom instances holding the same URL are not equal.
     */
    @Deprecated("Internal use only. Do not use.")
    class Custom(url: String) : CXInitServer(url)
}
