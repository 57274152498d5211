/*
 * Shows a bottom sheet that asks the user to confirm an action. The title, message and button
 * labels arrive as string resource ids in the fragment arguments. show builds the argument bundle
 * and displays the sheet at once, and onViewCreated reads those arguments back into the views.
 * Only the exit button reports back: it posts a fragment result with "confirmed" set to true under
 * the caller's request key. The continue button just dismisses, so the caller receives no result
 * in that case.
 */
package com.jalvofen.panda.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentManager
import com.jalvofen.panda.databinding.DialogActionConfirmationBinding
import com.jalvofen.panda.ui.main.home.HomeBottomSheet

class ActionConfirmationSheet : HomeBottomSheet<DialogActionConfirmationBinding>() {
    override val heightFraction: Float = 0.9f

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogActionConfirmationBinding.inflate(inflater, container, false)

    override fun onStart() {
        super.onStart()
        // Status bar icons switch to light only when the caller asked for a dark background. This
        // runs in onStart because the dialog's window exists by then.
        if (requireArguments().getBoolean(ARG_DARK_BACKGROUND)) {
            dialog?.window?.let { window ->
                WindowCompat.getInsetsController(window, window.decorView)
                    .isAppearanceLightStatusBars = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        binding.title.setText(arguments.getInt(ARG_TITLE))
        binding.message.setText(arguments.getInt(ARG_MESSAGE))
        binding.continueButton.setText(arguments.getInt(ARG_CONTINUE_LABEL))
        binding.exitButton.setText(arguments.getInt(ARG_EXIT_LABEL))
        binding.continueButton.setOnClickListener { dismiss() }
        binding.exitButton.setOnClickListener {
            // The result goes to the parent fragment manager under the key that show always
            // stores. requireNotNull fails only if the sheet was created without going through
            // show.
            parentFragmentManager.setFragmentResult(
                requireNotNull(arguments.getString(ARG_REQUEST_KEY)),
                Bundle().apply { putBoolean("confirmed", true) }
            )
            dismiss()
        }
    }

    companion object {
        fun show(
            manager: FragmentManager,
            requestKey: String,
            @StringRes title: Int,
            @StringRes message: Int,
            @StringRes continueLabel: Int,
            @StringRes exitLabel: Int,
            darkBackground: Boolean = false
        ) {
            // The tag is derived from the request key, so at most one sheet per key is shown
            // through show.
            val tag = "actionConfirmation:$requestKey"
            // Skips showing once the manager's state is saved, because committing then would
            // throw. Also skips when a sheet with the same key is already present.
            if (manager.isStateSaved || manager.findFragmentByTag(tag) != null) return
            // showNow commits immediately, so a second show call with the same key finds this
            // sheet by its tag and returns.
            ActionConfirmationSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_REQUEST_KEY, requestKey)
                    putInt(ARG_TITLE, title)
                    putInt(ARG_MESSAGE, message)
                    putInt(ARG_CONTINUE_LABEL, continueLabel)
                    putInt(ARG_EXIT_LABEL, exitLabel)
                    putBoolean(ARG_DARK_BACKGROUND, darkBackground)
                }
            }.showNow(manager, tag)
        }

        private const val ARG_REQUEST_KEY = "requestKey"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_CONTINUE_LABEL = "continueLabel"
        private const val ARG_EXIT_LABEL = "exitLabel"
        private const val ARG_DARK_BACKGROUND = "darkBackground"
    }
}
