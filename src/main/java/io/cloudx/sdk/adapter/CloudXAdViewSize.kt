/*
 * Fixed ad view dimensions, each a width and height. The two preset sizes are built once in the
 * companion and served by getters.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdViewSize {

    val w: Int
    val h: Int

    companion object {
        /**
         * Only toString is overridden, so two sizes are equal only if they are the same instance.
         */
        private fun of(width: Int, height: Int, name: String) =
            object : CloudXAdViewSize {
                override val w = width
                override val h = height
                override fun toString() = name
            }

        private val STANDARD_SIZE = of(320, 50, "Standard")
        private val MREC_SIZE = of(300, 250, "MREC")

        /**
         * standard and Standard return the same instance. The JvmName keeps their JVM getters from
         * clashing.
         */
        @JvmStatic
        val standard: CloudXAdViewSize get() = STANDARD_SIZE

        /** Capitalised form of [standard], as the adapters name it beside [MREC]. */
        val Standard: CloudXAdViewSize @JvmName("getStandardSize") get() = STANDARD_SIZE

        @JvmStatic
        val MREC: CloudXAdViewSize get() = MREC_SIZE
    }
}
