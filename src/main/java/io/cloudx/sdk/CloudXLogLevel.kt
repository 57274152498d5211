package io.cloudx.sdk

/** Log levels, lowest first; [NONE] ranks above all, so a minimum of NONE logs nothing. */
enum class CloudXLogLevel(val priority: Int) {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    NONE(Int.MAX_VALUE),
}
