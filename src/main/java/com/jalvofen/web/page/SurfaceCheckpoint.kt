package com.jalvofen.web.page

/** Fixed points after a document starts at which the surface is sampled for a blank page. */
internal enum class SurfaceCheckpoint(val delayMs: Long, val stage: String) {
    EARLY(1_500L, "early"),
    SETTLED(4_000L, "settled"),
    LATE(10_000L, "late"),
}
