/*
 * Shows a full-screen language picker whose list puts a fixed set of common languages first and
 * lets the user narrow it with a search box. Creation order matters: onCreate reads the current
 * code from the arguments, onViewCreated builds the adapter, then loads and sorts the list, then
 * attaches search. After that, every search change and the first load go through updateUi.
 * updateUi builds the adapter contents from the shared allLanguages and filteredLanguages lists
 * and the searching flag. Tapping an item reports its iso6391 code to onLanguageSelectedListener
 * and closes the dialog.
 */
package com.jalvofen.panda.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.SolveLanguageConfig
import com.jalvofen.panda.app.util.SolveLanguageItem

/**
 * Dialog for selecting solve input language.
 */
class SolveLanguageDialog : DialogFragment() {

    private lateinit var otherLanguagesAdapter: SolveLanguageAdapter
    var onLanguageSelectedListener: OnLanguageSelectedListener? = null
    /**
     * Set only from the fragment arguments in onCreate, so it survives recreation; null means no
     * current-language section is shown.
     */
    private var currentLanguage: String? = null
    /**
     * True while the trimmed search text is non-empty; it switches updateUi between search layout
     * and normal layout.
     */
    private var searching = false

    /**
     * Full list in priority order; filteredLanguages is always a subset of it in the same order.
     */
    private val allLanguages = mutableListOf<SolveLanguageItem>()
    private val filteredLanguages = mutableListOf<SolveLanguageItem>()

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(languageCode: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentDialog)
        // A null or missing argument leaves currentLanguage null, which never matches any item in
        // updateUi.
        currentLanguage = arguments?.getString(ARG_CURRENT_LANGUAGE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_solve_language, container, false)
    }

    /**
     * Runs after the dialog window exists, so the size and padding set here apply to the visible
     * window.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params

            // Set transparent background
            window.setBackgroundDrawableResource(android.R.color.transparent)

            // Add top margin using window padding (in dp)
            val marginInDp = 40
            // dp2px scales by screen density, e.g. 40dp becomes 120px at density 3.0, so the top
            // gap stays the same physical size.
            val marginInPx = ConvertUtils.dp2px(marginInDp.toFloat())
            window.decorView.setPadding(0, marginInPx, 0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must run before loadLanguages, because loadLanguages calls updateUi, which
        // uses the lateinit adapter and would throw if it were not yet assigned.
        setupViews(view)
        loadLanguages()
        setupSearch(view)
    }

    private fun setupViews(view: View) {
        view.findViewById<View>(R.id.btnClose).clickNoRepeat { dismissDialog(it) }
        view.findViewById<View>(R.id.layoutCurrentLanguage).setOnClickListener { onCurrentLanguageClicked(it) }

        val rvOtherLanguages = view.findViewById<RecyclerView>(R.id.rvOtherLanguages)
        otherLanguagesAdapter = SolveLanguageAdapter { onLanguageItemClicked(it) }
        rvOtherLanguages.layoutManager = LinearLayoutManager(requireContext())
        rvOtherLanguages.adapter = otherLanguagesAdapter
    }

    /**
     * Reorders the list in place, putting languages that match the priority list first and keeping
     * all others after them in their original order.
     */
    private fun sortLanguagesByPriority(languages: MutableList<SolveLanguageItem>) {
        // Define priority languages order
        val priorityOrder = listOf(
            "en", "es", "es-ES", "es-LA", "pt", "hi", "id", "fr", "de", "ja", "ko",
            "ar", "ru"
        )

        // Languages found in the priority list, and all the rest
        val priorityMap = mutableListOf<SolveLanguageItem>()
        val otherLanguages = mutableListOf<SolveLanguageItem>()

        // First pass: collect priority languages and preserve their order
        for (item in languages) {
            val code = item.iso6391
            // For "es-MX" the base code is "es", so regional variants of a listed language also
            // count as priority.
            val baseCode = code.split("-").firstOrNull() ?: code
            if (priorityOrder.any { code.equals(it, true) || baseCode.equals(it, true) }) {
                priorityMap.add(item)
            } else {
                otherLanguages.add(item)
            }
        }

        // Sort priority languages by their order in priorityOrder list
        val sortedPriority = priorityMap.sortedBy { item ->
            val code = item.iso6391
            val baseCode = code.split("-").firstOrNull() ?: code
            // The sort key is the first matching index, and the match ignores case, so "es",
            // "es-ES" and "es-LA" all get index 1 from "es". sortedBy is stable, so those items
            // keep their input order rather than following the list order.
            priorityOrder.indexOfFirst { it.equals(code, true) || it.equals(baseCode, true) }
        }

        // Clear and add back in correct order
        languages.clear()
        languages.addAll(sortedPriority)
        languages.addAll(otherLanguages)
    }

    private fun loadLanguages() {
        allLanguages.clear()
        allLanguages.addAll(SolveLanguageConfig.allLanguages)
        sortLanguagesByPriority(allLanguages)

        // filteredLanguages is not cleared here, so it relies on being empty when the view is
        // first created.
        filteredLanguages.addAll(allLanguages)
        updateUi()
    }

    private fun filterLanguages(query: String) {
        // The query arrives already trimmed, so whitespace-only input counts as empty and restores
        // the normal layout.
        searching = query.isNotEmpty()
        val newFiltered = if (query.isEmpty()) {
            ArrayList(allLanguages)
        } else {
            // The query and all four fields are lowercased, so "ES" matches an iso6391 of "es-ES"
            // as a substring.
            val lowerQuery = query.lowercase()
            allLanguages.filter { item ->
                item.englishName.lowercase().contains(lowerQuery) ||
                item.nativeName.lowercase().contains(lowerQuery) ||
                item.iso6391.lowercase().contains(lowerQuery) ||
                item.appLocaleAbbr.lowercase().contains(lowerQuery)
            }.toMutableList()
        }

        filteredLanguages.clear()
        filteredLanguages.addAll(newFiltered)

        updateUi()
    }

    private fun updateUi() {
        // equals with ignoreCase returns false for a null currentLanguage, so currentItem is null
        // when no code was passed.
        val currentItem = allLanguages.firstOrNull { it.iso6391.equals(currentLanguage, true) }

        if (searching) {
            val selectedItem = currentItem
            // While searching, the current-language header and section titles are hidden, leaving
            // only the result list.
            view?.findViewById<View>(R.id.layoutCurrentLanguage)?.visibility = View.GONE
            view?.findViewById<View>(R.id.tvCurrentLanguageTitle)?.visibility = View.GONE
            view?.findViewById<View>(R.id.tvOtherLanguagesTitle)?.visibility = View.GONE

            val displayList = if (selectedItem != null) {
                // In both modes the current language is removed from the list, so it can never be
                // picked again from the list.
                filteredLanguages.filter { !it.iso6391.equals(selectedItem.iso6391, true) }
            } else {
                filteredLanguages
            }
            // A new ArrayList is submitted so the adapter holds its own list, separate from
            // filteredLanguages, which is cleared and refilled on each search.
            otherLanguagesAdapter.submitList(ArrayList(displayList))
        } else {
            // Show current language section
            val layoutCurrentLanguage = view?.findViewById<View>(R.id.layoutCurrentLanguage)
            if (currentItem != null && layoutCurrentLanguage != null) {
                layoutCurrentLanguage.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.tvCurrentLanguageTitle)?.visibility = View.VISIBLE

                // Set current language info
                val tvLanguageName = layoutCurrentLanguage.findViewById<AppCompatTextView>(R.id.tvLanguageName)
                // Shown as native name, then English name, separated by " - ".
                tvLanguageName?.text = "${currentItem.nativeName} - ${currentItem.englishName}"
            } else {
                layoutCurrentLanguage?.visibility = View.GONE
                view?.findViewById<View>(R.id.tvCurrentLanguageTitle)?.visibility = View.GONE
            }
            view?.findViewById<View>(R.id.tvOtherLanguagesTitle)?.visibility = View.VISIBLE

            val displayList = if (currentItem != null) {
                filteredLanguages.filter { !it.iso6391.equals(currentItem.iso6391, true) }
            } else {
                filteredLanguages
            }
            otherLanguagesAdapter.submitList(ArrayList(displayList))
        }
    }

    private fun dismissDialog(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onCurrentLanguageClicked(view: View) {
        // No action
    }

    private fun onLanguageItemClicked(languageItem: SolveLanguageItem) {
        selectLanguage(languageItem)
    }

    private fun selectLanguage(languageItem: SolveLanguageItem) {
        // The listener runs before dismissal and receives the iso6391 code, not the display name.
        onLanguageSelectedListener?.onLanguageSelected(languageItem.iso6391)
        dismissAllowingStateLoss()
    }

    /**
     * Sends every dismiss through dismissAllowingStateLoss, so closing after the host state is
     * saved does not throw; any other exception is printed and the dialog stays open.
     */
    override fun dismiss() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupSearch(view: View) {
        val etSearch = view.findViewById<EditText>(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty query, which restores the full sorted
                // list.
                val query = s?.toString()?.trim() ?: ""
                filterLanguages(query)
            }
        })
    }

    companion object {
        private const val ARG_CURRENT_LANGUAGE = "current_language"

        /**
         * Stores the code in arguments, so the selection outlives fragment recreation; passing
         * null hides the current-language section.
         */
        fun newInstance(currentLanguageCode: String?): SolveLanguageDialog {
            return SolveLanguageDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_CURRENT_LANGUAGE, currentLanguageCode)
                }
            }
        }
    }
}
