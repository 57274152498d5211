package com.jalvofen.panda.ui.studyset

import android.net.Uri
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * State of one study-set creation: the picked materials, the PDF pages chosen from the first
 * one, the name and purposes, and the upload/create steps through [repository].
 */
class StudySetCreationViewModel : BaseViewModel() {
    /** The picked materials with the choices made on them. */
    data class Selection(
        val entrance: String,
        val name: String,
        val purposes: List<String>,
        val materials: List<StudySetCreationMaterial>,
        val pages: List<Int>,
    )

    /** Account the screen was opened for; also the repository's identity. */
    val identity = StudySetViewModel()
    val progress = MutableStateFlow(0f)
    internal val repository = StudySetCreationRepository(appContext, identity) { progress.value = it }
    private var selection = Selection("guide", "", emptyList(), emptyList(), emptyList())
    var pageCount: Int? = null

    fun currentInput(): Selection = selection

    fun start(entrance: String) {
        selection = selection.copy(entrance = entrance.takeIf { it in StudySetCreationPolicy.entrances } ?: "guide")
    }

    /** Registers the picked files; the first file's name proposes the set's name. */
    suspend fun pick(uris: List<Uri>): List<StudySetCreationMaterial> {
        val materials = repository.register(uris.take(StudySetCreationPolicy.MAX_IMAGES))
        selection = selection.copy(
            materials = materials,
            name = selection.name.ifEmpty { materials.firstOrNull()?.let { StudySetCreationPolicy.defaultName(it.name) }.orEmpty() },
            pages = emptyList(),
        )
        return materials
    }

    /** Toggles a PDF page; at most [StudySetCreationPolicy.MAX_PAGES] stay selected. */
    fun selectPage(index: Int) {
        val pages = selection.pages
        selection = selection.copy(
            pages = if (index in pages) pages - index
            else if (pages.size < StudySetCreationPolicy.MAX_PAGES) pages + index else pages,
        )
    }

    fun update(name: String, purposes: List<String>) {
        selection = selection.copy(name = StudySetCreationPolicy.limitedName(name), purposes = purposes)
    }

    /** Uploads the materials and creates the deck; returns its id. */
    suspend fun create(): Long {
        val current = selection
        check(identity.validSession() && current.materials.isNotEmpty())
        val resources = repository.upload(current.materials).mapIndexed { index, resource ->
            if (resource.type != "PDF") resource
            else if (index == 0) resource.copy(pages = current.pages.ifEmpty { (0 until (pageCount ?: 1)).take(StudySetCreationPolicy.MAX_PAGES) }, pageCount = pageCount)
            // Only the first material's pages are shown for choosing; a later PDF sends its own first pages.
            else StudySetPdfDocument(repository.file(current.materials[index])).use { resource.copy(pages = (0 until it.pageCount).take(StudySetCreationPolicy.MAX_PAGES), pageCount = it.pageCount) }
        }
        val input = StudySetCreationInput(current.name, current.purposes, current.entrance, resources)
        val store = StudySetCreationStore(appContext, identity.env, identity.uid, current.entrance)
        // An earlier attempt of the same set that may have reached the server is looked up first.
        store.attempt()?.let { attempt ->
            if (attempt.input == input) repository.reconcile(attempt)?.let { store.complete(); return it }
            store.forgetAttempt()
        }
        val id = repository.create(input) { store.remember(input) }
        store.complete()
        return id
    }

    override fun onCleared() {
        repository.close()
    }
}
