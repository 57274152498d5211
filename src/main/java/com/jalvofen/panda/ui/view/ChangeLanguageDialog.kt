/*
 * Full-height bottom sheet listing the supported languages in a RecyclerView. onViewCreated builds
 * the adapter, wires the dismiss areas, and then submits LanguageUtil's list for the language in
 * use. Tapping an item logs the change and clears the preferred solving language when the code
 * differs from the current one. It then applies a Locale built from the code through
 * LanguageUtils, notifies the optional listener and dismisses. The behavior is set to open
 * expanded and skip the collapsed state; on show, the container is stretched to MATCH_PARENT and
 * made transparent.
 */
package com.jalvofen.panda.ui.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LanguageUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.LanguageUtil
import java.util.Locale

class ChangeLanguageDialog : BottomSheetDialogFragment() {

    interface OnLanguageChangeListener {
        fun onLanguageChanged(languageCode: String)
    }

    var onLanguageChangeListener: OnLanguageChangeListener? = null
    private lateinit var adapter: LanguageAdapter

    /**
     * Resolved on first use in loadSupportedLanguages and then fixed for the dialog's life.
     * changeLanguage therefore compares against the language in effect when the list was built.
     */
    private val currentLanguage by lazy {
        loadCurrentLanguage()
    }


    private fun loadCurrentLanguage(): String {
        return LanguageUtil.getLanguage()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Set initial state to fully expanded
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With isFitToContents false, the expanded state is not limited to the content height, and
        // skipCollapsed keeps the sheet from settling at a collapsed peek.
        dialog.behavior.isFitToContents = false
        // Skip the collapsed state
        dialog.behavior.setSkipCollapsed(true)
        
        dialog.setOnShowListener { dialogInterface ->
            expandBottomSheet(dialogInterface)
        }
        return dialog
    }
    
    /**
     * Runs on show, once the design_bottom_sheet container exists. If the container is missing,
     * the null checks skip the background, the height and the expansion.
     */
    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val sheet: FrameLayout? = bottomSheetDialog.findViewById(com.jalvofen.panda.R.id.design_bottom_sheet)
        
        sheet?.background = ColorDrawable(Color.TRANSPARENT)
        
        // Set initial height to full screen
        val layoutParams = sheet?.layoutParams
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        sheet?.layoutParams = layoutParams
        
        // Ensure the bottom sheet is fully expanded
        if (sheet != null) {
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_change_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: setupRecyclerView initializes the lateinit adapter that
        // loadSupportedLanguages submits to. Swapping the two calls would throw
        // UninitializedPropertyAccessException.
        setupRecyclerView(view)
        setupCloseListeners(view)
        loadSupportedLanguages()
    }

    private fun setupRecyclerView(view: View) {
        val rvLanguages = view.findViewById<RecyclerView>(R.id.rv_languages)
        adapter = LanguageAdapter().apply {
            // A null item at the tapped position is ignored.
            setOnItemClickListener { _, _, position ->
                val selectedLanguage = getItem(position)
                selectedLanguage?.let { changeLanguage(it.code) }
            }
        }
        
        rvLanguages.layoutManager = LinearLayoutManager(rvLanguages.context)
        rvLanguages.adapter = adapter
    }

    private fun setupCloseListeners(view: View) {
        // Click close area to dismiss
        view.findViewById<View>(R.id.layoutChangeLanguage).clickNoRepeat {
            // dismissAllowingStateLoss still closes the sheet if the host's state has already been
            // saved.
            dismissAllowingStateLoss()
        }

        view.findViewById<View>(R.id.txt_cancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun loadSupportedLanguages() {
        val languages = LanguageUtil.getSupportedLanguages(currentLanguage)
        adapter.submitList(languages)
    }

    private fun changeLanguage(languageCode: String) {

        FirebaseLogger.logEvent("Language_Setting_Change", mapOf("oldLanguage" to currentLanguage, "newLanguage" to languageCode))

        // The comparison uses the language captured when the list loaded. Picking the current
        // language keeps the preferred solving language.
        if(currentLanguage != languageCode) {
            // 语言变化时清除首选解题语言
            LanguageUtil.clearPreferredSolveLanguage()
        }
        
        when {
            // A code with one hyphen is split into language and region; for example, "pt-BR" gives
            // Locale("pt", "BR"). A code with more hyphens splits into more than two parts and
            // applies no locale, though the listener is still notified and the sheet dismissed.
            languageCode.contains("-") -> {
                val parts = languageCode.split("-")

                if (parts.size == 2) {
                    LanguageUtils.applyLanguage(Locale(parts[0], parts[1]))
                }
            }
            else -> {
                // A code without a hyphen, such as "en", becomes a language-only Locale.
                LanguageUtils.applyLanguage(Locale(languageCode))
            }
        }

        // Notify listener and dismiss
        onLanguageChangeListener?.onLanguageChanged(languageCode)
        dismissAllowingStateLoss()
    }
}
