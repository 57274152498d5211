// Stand-in for a Qonversion SDK internal helper that the in-tree internal dto copies import.
package com.qonversion.android.sdk.internal

fun milliSecondsToSeconds(ms: Long): Long = ms / 1000
