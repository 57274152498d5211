/*
 * Binds the icon and progress bar of a recent-learning item view. Public exam-prep records get a
 * transparent background, a course illustration and no tint. All other records get a glyph, with
 * background and tint colours chosen by kind.
 */
package com.jalvofen.panda.ui.main.home

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ItemNewHomeRecentBinding

fun ItemNewHomeRecentBinding.bindRecentIcon(record: RecentLearning, sizeDp: Int = 24) {
    val isLecture = record.kind == RecentLearning.Kind.LECTURE_NOTES
    val isExamPrep = record.kind == RecentLearning.Kind.EXAM_PREP
    val context = root.context
    // Only exam-prep records can count as public exams, so the flag is ignored for every other
    // kind.
    val isPublicExam = isExamPrep && record.publicExam
    iconBackground.shapeDrawableBuilder
        .setSolidColor(
            if (isPublicExam) {
                Color.TRANSPARENT
            } else {
                ContextCompat.getColor(
                    context,
                    when {
                        isLecture -> R.color.new_home_green
                        isExamPrep -> R.color.new_home_yellow
                        else -> R.color.new_home_blue
                    },
                )
            },
        )
        .intoBackground()
    thumbnail.setImageResource(
        if (isPublicExam) {
            RecentLearningIllustration.resource(
                examCode = record.examCode,
                title = record.title,
            )
        } else {
            when (record.kind) {
                RecentLearning.Kind.STUDY_SET -> R.drawable.new_home_tool_study_guide
                RecentLearning.Kind.LECTURE_NOTES -> R.drawable.new_home_tool_lecture_notes
                RecentLearning.Kind.QUIZ -> R.drawable.new_home_tool_quiz
                RecentLearning.Kind.EXAM_PREP -> R.drawable.new_home_ep_glyph
            }
        },
    )
    thumbnail.imageTintList = if (isPublicExam) null else ColorStateList.valueOf(
        ContextCompat.getColor(
            context,
            when {
                isLecture -> R.color.new_home_green_text
                isExamPrep -> R.color.new_home_yellow_text
                else -> R.color.new_home_blue_text
            },
        ),
    )
    thumbnail.updateLayoutParams {
        // Converts dp to pixels: 24 dp at density 3 gives 72 px, and the height copies the width
        // to keep the icon square.
        width = (sizeDp * context.resources.displayMetrics.density).toInt()
        height = width
    }
}

fun ItemNewHomeRecentBinding.bindRecentProgress(percent: Int?) {
    val max = 32
    // A null percent hides the bar, and the fill is still sized as if the value were 0.
    progress.isVisible = percent != null
    val value = percent?.coerceIn(0, 100) ?: 0
    progressFill.updateLayoutParams {
        // The fill spans up to 32 dp: 50 percent at density 2 gives 32 * 2 * 50 / 100 = 32 px, and
        // 150 is clamped to 100, which gives 64 px.
        width = (max * root.resources.displayMetrics.density * value / 100).toInt()
    }
}
