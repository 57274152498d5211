package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterThreadRequirement {

    companion object {
        /**
         * Each requirement is an anonymous singleton with no equals override, so it matches only
         * itself; toString gives just the name.
         */
        private fun of(name: String) =
            object : CloudXAdapterThreadRequirement {
                override fun toString() = name
            }

        @JvmStatic
        val MAIN: CloudXAdapterThreadRequirement
            get() = MAIN_THREAD

        @JvmStatic
        val BACKGROUND: CloudXAdapterThreadRequirement
            get() = BACKGROUND_THREAD

        // Use `ANY` if no requirement for adapter's method invocation.
        // Adapter developer must be careful with any threading assumptions if this one is used.
        @JvmStatic
        val ANY: CloudXAdapterThreadRequirement
            get() = ANY_THREAD

        /**
         * These are declared after the getters, but the getters read them on each call, so the
         * order does no harm.
         */
        private val MAIN_THREAD = of("MAIN")
        private val BACKGROUND_THREAD = of("BACKGROUND")
        private val ANY_THREAD = of("ANY")
    }
}
