/*
 * Parcelable record of a graph's id, axis type, coordinate system, command and LaTeX lists, size,
 * style, language and full-screen flag, so it can travel between screens.
 */
package com.jalvofen.panda.ui.detail

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class GraphData(
    val id: String,
    val axisType: Int,
    val coordSystem: CoordSystem,
    val commands: List<String>,
    val latex_expressions: List<String>,
    val width: Int,
    val height: Int,
    val style: String,
    val language: String,
    val isFullScreen: Boolean,
) : Parcelable
