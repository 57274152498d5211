/*
 * Shows one selectable thumbnail per page of a StudySetPdfDocument. `submit` either swaps in a new
 * document, which clears the cache and refreshes every row, or changes only the selection, marking
 * the changed rows with a "selection" payload so only the check state is redrawn. Each holder
 * renders its page in the supplied scope and stores the bitmap in a byte-bounded LRU cache keyed
 * by page index. Recycling a holder cancels its render. A tap calls `select` and a long press
 * calls `preview`, each with the position captured at bind time.
 */
package com.jalvofen.panda.ui.studyset

import android.graphics.Bitmap
import android.graphics.Color
import android.util.LruCache
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ItemStudySetPdfBinding
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StudySetPdfAdapter(
    private val scope: CoroutineScope,
    private val select: (Int) -> Unit,
    private val preview: (Int) -> Unit,
) : RecyclerView.Adapter<StudySetPdfAdapter.Holder>() {
    /**
     * The limit is 8 * 1024 * 1024 bytes, measured by `sizeOf`. A 300×424 ARGB_8888 thumbnail
     * takes 508,800 bytes, so about 16 of them fit before the least recently used is evicted.
     */
    private val cache =
        object : LruCache<Int, Bitmap>(8 * 1_024 * 1_024) {
            override fun sizeOf(
                key: Int,
                value: Bitmap,
            ): Int = value.byteCount
        }
    /**
     * Null means the list shows no items.
     */
    var document: StudySetPdfDocument? = null
        private set
    var selectedPages: Set<Int> = emptySet()
        private set

    override fun getItemCount(): Int = document?.pageCount ?: 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = Holder(ItemStudySetPdfBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(position)

    /**
     * Any payload, which here is only the "selection" marker from submit, redraws just the
     * selection and leaves the image and render job alone.
     */
    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) holder.selection(position) else holder.bind(position)
    }

    /**
     * Stops any pending render so it cannot write into a view that now shows another page.
     */
    override fun onViewRecycled(holder: Holder) = holder.release()

    /**
     * Drops the document reference and cached bitmaps. It does not close the document.
     */
    fun clear() {
        document = null
        cache.evictAll()
    }

    fun submit(
        pdf: StudySetPdfDocument?,
        pages: List<Int>,
    ) {
        // A different document, including a change to or from null, resets the cache and selection
        // and rebinds every row.
        if (document != pdf) {
            document = pdf
            cache.evictAll()
            selectedPages = pages.toSet()
            notifyDataSetChanged()
            return
        }

        // Only pages whose membership changed are notified: going from {1, 2} to {2, 3} notifies
        // pages 1 and 3.
        val old = selectedPages
        val new = pages.toSet()

        selectedPages = new
        (old + new)
            .filter { old.contains(it) != new.contains(it) }
            .forEach { notifyItemChanged(it, "selection") }
    }

    inner class Holder(
        private val binding: ItemStudySetPdfBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        private var job: Job? = null

        fun bind(position: Int) {
            // Cancels the previous render job and clears the image before this holder shows a new
            // position.
            release()
            selection(position)

            binding.number.text = (position + 1).toString()
            binding.root.setOnClickListener { select(position) }
            binding.root.setOnLongClickListener {
                preview(position)
                true
            }
            // The spinner shows only on a cache miss and is hidden when rendering ends.
            binding.loading.isVisible = cache[position] == null

            // Without a document, no render starts and the spinner stays visible.
            val pdf = document ?: return

            cache[position]?.let {
                binding.image.setImageBitmap(it)
                return
            }

            job =
                scope.launch {
                    try {
                        val width = (100 * binding.root.resources.displayMetrics.density).toInt()
                        val bitmap = pdf.render(position, width)
                        // If the adapter switched documents while this page rendered, the bitmap
                        // is neither cached nor shown.
                        if (document != pdf) return@launch

                        cache.put(position, bitmap)
                        binding.image.setImageBitmap(bitmap)
                        binding.loading.isGone = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        // On failure the page number is replaced by a retry label, and tapping the
                        // row rebinds it to try again. Rebinding also restores the select
                        // listener.
                        binding.loading.isGone = true
                        binding.number.setText(R.string.try_again)
                        binding.root.setOnClickListener { bind(position) }
                    }
                }
        }

        fun release() {
            job?.cancel()
            job = null
            binding.image.setImageDrawable(null)
        }

        fun selection(position: Int) {
            // Draws the check mark, a blue or white circle and the selected state. The content
            // description uses the 1-based page number.
            val checked = position in selectedPages
            val context = binding.root.context
            binding.selected.isVisible = checked
            binding.selectionCircle.shapeDrawableBuilder
                .setSolidColor(if (checked) context.getColor(R.color.blue_primary) else Color.WHITE)
                .intoBackground()
            binding.root.isSelected = position in selectedPages
            binding.root.contentDescription =
                context.getString(R.string.ss_create_pages) + " " + (position + 1)
        }
    }
}
