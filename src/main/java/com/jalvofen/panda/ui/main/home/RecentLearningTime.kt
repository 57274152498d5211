/*
 * Turns a timestamp string into a relative-time bucket: just now, minutes, hours, yesterday, days
 * or a calendar date. It then renders that bucket with Android string and plural resources.
 * relative does the bucketing and takes the current instant and zone as parameters, so it can be
 * called with fixed values. format calls relative and only maps the result to text.
 */
package com.jalvofen.panda.ui.main.home

import android.content.res.Resources
import com.jalvofen.panda.R
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Locale

object RecentLearningTime {
    /**
     * A null bucket, from a missing or unparseable timestamp, renders as an empty string.
     */
    fun format(resources: Resources, value: String?): String = when (val relative = relative(value)) {
        Relative.Now -> resources.getString(R.string.new_home_just_now)
        is Relative.Minutes -> resources.getQuantityString(R.plurals.new_home_minutes_ago, relative.count, relative.count)
        is Relative.Hours -> resources.getQuantityString(R.plurals.new_home_hours_ago, relative.count, relative.count)
        Relative.Yesterday -> resources.getString(R.string.new_home_yesterday)
        is Relative.Days -> resources.getQuantityString(R.plurals.new_home_days_ago, relative.count, relative.count)
        is Relative.Date -> SimpleDateFormat(if (relative.includeYear) "MMM dd, yyyy" else "MMM dd", Locale.getDefault()).format(java.util.Date(relative.millis))
        null -> ""
    }

    fun relative(value: String?, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): Relative? {
        val timestamp = value ?: return null
        // An ISO instant with an offset or Z is tried first. A string with no zone falls back to a
        // local date-time read as UTC. Anything else yields null.
        val parsed = runCatching { Instant.parse(timestamp) }.getOrNull()
            ?: runCatching { LocalDateTime.parse(timestamp).toInstant(ZoneOffset.UTC) }.getOrNull()
            ?: return null
        // Timestamps in the future clamp to zero seconds, so they show as just now.
        val seconds = (now.epochSecond - parsed.epochSecond).coerceAtLeast(0)
        if (seconds < 60) return Relative.Now
        if (seconds < 3_600) return Relative.Minutes((seconds / 60).toInt())
        val updatedDate = parsed.atZone(zone).toLocalDate()
        val today = now.atZone(zone).toLocalDate()
        // Days are counted between calendar dates in the given zone, not in 24-hour blocks. For
        // example, 23:00 yesterday seen at 01:30 today is 2.5 hours old but falls on the previous
        // date, so it shows as Yesterday.
        val days = ChronoUnit.DAYS.between(updatedDate, today).toInt()
        return when {
            // On the same date, hours round down but never go below 1, because anything under an
            // hour has already returned as minutes.
            days <= 0 -> Relative.Hours((seconds / 3_600).toInt().coerceAtLeast(1))
            days == 1 -> Relative.Yesterday
            days < 7 -> Relative.Days(days)
            else -> Relative.Date(parsed.toEpochMilli(), updatedDate.year != today.year)
        }
    }

    /**
     * These are the buckets relative can return; format maps each one to its display text.
     */
    sealed class Relative {
        object Now : Relative()
        data class Minutes(val count: Int) : Relative()
        data class Hours(val count: Int) : Relative()
        object Yesterday : Relative()
        data class Days(val count: Int) : Relative()
        data class Date(val millis: Long, val includeYear: Boolean) : Relative()
    }
}
