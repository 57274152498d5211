/*
 * Bottom sheet that asks the current user to pick a study-set source (files, photos or drive) and
 * reports the choice to the parent fragment manager. show() adds the sheet only when state is not
 * saved and no sheet with its tag exists; its arguments carry uid and entrance. A click posts
 * RESULT with uid, entrance and source, then dismisses. Cancelling without a choice posts
 * CANCELLED. sourceChosen stops a later cancel or a repeated click from posting a second result.
 */
package com.jalvofen.panda.ui.studyset

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogStudySetSourcesBinding
import com.jalvofen.panda.databinding.ItemStudySetSourceBinding
import com.jalvofen.panda.ui.appweb.AppWebSessions
import com.jalvofen.panda.ui.main.home.HomeBottomSheet

class StudySetSourceSheet: HomeBottomSheet<DialogStudySetSourcesBinding>() {
    private var sourceChosen = false

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogStudySetSourcesBinding.inflate(inflater, container, false)

    override fun onCancel(dialog: DialogInterface) {
        if (!sourceChosen) {
            parentFragmentManager.setFragmentResult(CANCELLED, Bundle.EMPTY)
        }
        super.onCancel(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing uid becomes an empty string and goes through isCurrentUser like any other
        // value; if that check fails, the sheet closes before it builds any rows.
        val uid = arguments?.getString("uid").orEmpty()
        if (!AppWebSessions.isCurrentUser(uid)) {
            dismiss()
            return
        }
        // An unknown entrance falls back to the guide title, but the raw value is still passed on
        // in the result; only a missing entrance becomes guide.
        val entrance = arguments?.getString("entrance") ?: "guide"
        binding.title.setText(
            when (entrance) {
                "flashcards" -> R.string.ss_create_flashcards
                "quiz" -> R.string.ss_create_quiz
                else -> R.string.ss_create_guide
            },
        )
        listOf(
            Triple("files", R.drawable.ss_create_file, R.string.ss_create_files),
            Triple(
                "photos",
                R.drawable.ss_create_camera,
                R.string.ss_create_camera_photos,
            ),
            Triple("drive", R.drawable.ss_create_drive, R.string.ss_create_drive),
        ).forEach { (source, icon, title) ->
            val row = ItemStudySetSourceBinding.inflate(layoutInflater, binding.sources, false)
            row.icon.setImageResource(icon)
            row.title.setText(title)
            // Only the files row shows the formats subtitle, though every row sets its text.
            row.subtitle.isVisible = source == "files"
            row.subtitle.setText(R.string.ss_create_formats)
            row.root.setOnClickListener {
                // The user is checked again on each click, and a mismatch dismisses without
                // posting RESULT.
                if (!AppWebSessions.isCurrentUser(uid)) {
                    dismiss()
                } else if (!sourceChosen) {
                    sourceChosen = true
                    StudySetCreationAnalytics().sourceChosen(source)
                    parentFragmentManager.setFragmentResult(
                        RESULT,
                        Bundle().apply {
                            putString("uid", uid)
                            putString("entrance", entrance)
                            putString("source", source)
                        },
                    )
                    dismiss()
                }
            }
            binding.sources.addView(row.root)
        }
    }

    companion object {
        const val RESULT = "studySetCreateSource"

        const val CANCELLED = "studySetCreateCancelled"

        fun show(manager: FragmentManager, uid: String, entrance: String) {
            if (!manager.isStateSaved && manager.findFragmentByTag("studySetSourceSheet") == null) {
                StudySetSourceSheet().apply {
                    arguments = bundleOf("uid" to uid, "entrance" to entrance)
                }.show(manager, "studySetSourceSheet")
            }
        }
    }
}
