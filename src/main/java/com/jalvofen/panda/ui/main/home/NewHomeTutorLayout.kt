/*
 * Splits the tutor card's padded width between copy text and a scaled artwork.
 */
package com.jalvofen.panda.ui.main.home

object NewHomeTutorLayout {
    data class Metrics(val copyWidth: Float, val artworkScale: Float)

    fun measure(width: Float, fontScale: Float): Metrics {
        val contentWidth = (width - 32f).coerceAtLeast(0f)
        val copyWidth = (158f * fontScale.coerceAtLeast(1f)).coerceAtMost(contentWidth * 0.60f)
        val availableArtwork = contentWidth - copyWidth
        /**
         * E.g. width 400, fontScale 1: content 368, copy 158, scale 210/244 ≈ 0.86.
         */
        return Metrics(copyWidth, (availableArtwork / 244f).coerceIn(0f, 1f))
    }
}
