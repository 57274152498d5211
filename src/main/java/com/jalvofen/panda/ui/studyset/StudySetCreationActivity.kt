/*
 * Drives study-set creation through the view model. initView checks the session, sets the entrance
 * and launches the photo or document picker once; onPicked registers the URIs and then either
 * returns exported photos in photo-selection mode or fills the name and, for a non-image first
 * material, shows the PDF page chooser. generate writes the name, validates, creates the deck and
 * opens it. The PDF document and page adapter are held here and released in onDestroy.
 */
package com.jalvofen.panda.ui.studyset

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbaseimpl.base.BaseVbActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ActivityStudySetCreationBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Creates a study set from photos or files: picks the materials, lets the user choose PDF pages
 * and a name, uploads them and opens the new set. Started with [photoSelectionIntent] it only picks
 * photos and returns them as content URIs.
 */
class StudySetCreationActivity : BaseVbActivity<StudySetCreationViewModel, ActivityStudySetCreationBinding>() {
    internal val binding: ActivityStudySetCreationBinding get() = mViewBind
    /**
     * Kept so previewPdf can render from it and onDestroy can close it; null until showPdf opens a
     * readable PDF.
     */
    internal var currentPdfDocument: StudySetPdfDocument? = null
    private val viewModel get() = mViewModel
    /**
     * Read from the intent on each access; true when the intent carries the extra that
     * photoSelectionIntent sets.
     */
    private val photoSelection get() = intent.getBooleanExtra(EXTRA_PHOTO_SELECTION, false)
    /**
     * Falls back to guide; the view model also maps any entrance outside the policy list to guide.
     */
    private val entrance get() = intent.getStringExtra("createEntrance") ?: "guide"
    private var pdfAdapter: StudySetPdfAdapter? = null

    /**
     * The picker limits the count to MAX_IMAGES, and pick in the view model truncates to the same
     * count again.
     */
    private val pickPhotos = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(StudySetCreationPolicy.MAX_IMAGES)) {
        onPicked(it)
    }
    private val pickFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { onPicked(it) }

    override fun initView(savedInstanceState: Bundle?) {
        // Without a valid session the screen closes before any listener or picker is set up.
        if (!viewModel.identity.validSession()) return finish()
        viewModel.start(entrance)
        binding.pdfPreviewClose.setOnClickListener { hidePdfPreview() }
        binding.pdfClose.setOnClickListener { finish() }
        // Cancel asks the repository to stop and hides the sheet but keeps the screen open, so the
        // user can start generating again.
        binding.uploadCancel.setOnClickListener { viewModel.repository.cancel(); binding.uploadSheet.isVisible = false }
        binding.uploadRetry.setOnClickListener { generate() }
        binding.startGenerating.setOnClickListener { generate() }
        binding.pdfContinue.setOnClickListener { generate() }
        // On recreation no picker is launched again; the selection kept in the view model stays as
        // it was.
        if (savedInstanceState != null) return
        // The source extra also opens the photo picker without photo-selection mode, so the picked
        // photos go on to the creation form.
        if (photoSelection || intent.getStringExtra("source") == "photos") {
            pickPhotos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        } else {
            pickFiles.launch(FILE_TYPES)
        }
    }

    private fun onPicked(uris: List<Uri>) {
        // An empty pick closes the screen without setting a result.
        if (uris.isEmpty()) return finish()
        lifecycleScope.launch {
            try {
                val materials = viewModel.pick(uris)
                // In photo-selection mode the exported URIs are returned and the creation form is
                // never shown.
                if (photoSelection) return@launch returnPhotos(viewModel.repository.exportPhotos(materials))
                binding.name.setText(viewModel.currentInput().name)
                // Only the first material decides whether pages are offered. If register returns
                // no materials, first() throws and the catch below shows the error and closes.
                if (!materials.first().image) showPdf()
            } catch (error: CancellationException) {
                // Cancellation is rethrown so leaving the screen is not reported as an error.
                throw error
            } catch (_: Exception) {
                ToastUtils.showShort(R.string.ss_create_error)
                // Photo-selection callers get an explicit cancel; otherwise the result is left as
                // it was.
                if (photoSelection) setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun returnPhotos(uris: List<Uri>) {
        val data = Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The first URI starts the clip and the rest are added as items, so the caller reads all
        // of them from clipData in order; the list must be non-empty or first() throws.
        data.clipData = ClipData.newRawUri("photos", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /** Shows the first material's pages for choosing; a file that is not a readable PDF is sent whole. */
    private suspend fun showPdf() {
        // A failure to open yields null and returns with the page layer hidden; pageCount then
        // stays null, which create treats as one page, so only page 0 is sent.
        val document = runCatching { viewModel.firstMaterialDocument() }.getOrNull() ?: return
        currentPdfDocument = document
        // create uses this count both for the default pages and for the resource's pageCount.
        viewModel.pageCount = document.pageCount
        val select = SelectPageFunction(viewModel)
        // Each tap toggles the page in the view model and then resubmits the document with the
        // updated list, so the adapter always draws from the view model's selection; a tap past
        // MAX_PAGES leaves the list unchanged.
        val adapter = StudySetPdfAdapter(lifecycleScope, { index ->
            select(index)
            pdfAdapter?.submit(document, viewModel.currentInput().pages)
        }) { previewPdf(it) }
        pdfAdapter = adapter
        binding.pages.layoutManager = LinearLayoutManager(this)
        binding.pages.adapter = adapter
        adapter.submit(document, viewModel.currentInput().pages)
        binding.pdfLayer.isVisible = true
    }

    private fun previewPdf(index: Int) {
        // Taps are ignored while no PDF document is loaded.
        val document = currentPdfDocument ?: return
        lifecycleScope.launch {
            try {
                val targetWidth = resources.displayMetrics.widthPixels
                // Rendered at screen width; any failure shows the error toast and closes the
                // preview.
                val bitmap = document.render(index, targetWidth)
                binding.pdfLargeImage.setImageBitmap(bitmap)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (mostLikelyOutOfMemory: Exception) {
                ToastUtils.showShort(R.string.ss_create_error)
                hidePdfPreview()
            }
        }
    }

    internal fun hidePdfPreview() {
        binding.pdfPreview.isVisible = false
        // Clearing the image lets the large rendered page be freed while the preview is hidden.
        binding.pdfLargeImage.setImageDrawable(null)
    }

    private fun generate() {
        // The typed name goes through the view model's limitedName first, so the check below and
        // create both see the stored name.
        viewModel.update(binding.name.text?.toString().orEmpty(), viewModel.currentInput().purposes)
        // A blank name and an empty material list show the same inline error and start nothing.
        if (viewModel.currentInput().name.isBlank() || viewModel.currentInput().materials.isEmpty()) {
            binding.createError.isVisible = true
            return
        }
        binding.createError.isVisible = false
        binding.uploadSheet.isVisible = true
        binding.uploadError.isVisible = false
        binding.uploadRetry.isVisible = false
        lifecycleScope.launch {
            try {
                // On success the result is OK and the new set opens with its id and entrance; on
                // failure the sheet stays open with the error and retry shown.
                val deckId = viewModel.create()
                setResult(Activity.RESULT_OK)
                startActivity(
                    Intent(this@StudySetCreationActivity, StudySetActivity::class.java)
                        .putExtra("deckId", deckId.toString()).putExtra("createdEntrance", entrance),
                )
                finish()
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                binding.uploadError.isVisible = true
                binding.uploadRetry.isVisible = true
            }
        }
    }

    override fun onDestroy() {
        // The adapter is cleared before the document it renders from is closed.
        pdfAdapter?.clear()
        currentPdfDocument?.close()
        currentPdfDocument = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_PHOTO_SELECTION = "photoSelection"
        /**
         * MIME types offered to the document picker: PDF, Word and PowerPoint in their older and
         * newer formats.
         */
        private val FILE_TYPES = arrayOf(
            "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        )

        /** Opens the photo picker alone; the result carries the photos as content URIs in its clip data. */
        fun photoSelectionIntent(context: Context): Intent =
            Intent(context, StudySetCreationActivity::class.java).putExtra(EXTRA_PHOTO_SELECTION, true)
    }
}
