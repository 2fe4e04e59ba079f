package app.veltaza.data

import app.veltaza.domain.CollectionHealth
import app.veltaza.domain.CollectionSample
import app.veltaza.domain.CollectionSpan
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Observed Collection, persisted to a single JSON file. A missing or corrupt file is treated as
 *  "no history" instead of failing. */
class CollectionStore(private val file: File) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val lock = Any()
    private var spans: List<CollectionSpan> = emptyList()
    private var checkpointAt = 0L
    private var lastFlushAt = 0L

    init { load() }

    /** Folds the gap since the last checkpoint into the spans and persists them if they changed. */
    fun resume(checkpointAt: Long) = synchronized(lock) {
        val resumed = CollectionHealth.resume(spans, this.checkpointAt, checkpointAt)
        if (resumed != spans) {
            spans = resumed
            this.checkpointAt = checkpointAt
            flush(checkpointAt)
        }
    }

    /** Every successful sample, whatever it found. Changed spans are written at once; otherwise the
     *  checkpoint is persisted at most once a minute rather than on every poll. */
    fun note(sample: CollectionSample, checkpointAt: Long) = synchronized(lock) {
        val noted = CollectionHealth.note(spans, sample, checkpointAt)
        val changed = noted != spans
        spans = noted
        // Checkpoint-only writes are throttled to one per 60,000 ms. For example, after a flush at
        // 0, a sample at 59,999 stays unwritten and one at 60,000 is written.
        if (changed || checkpointAt - lastFlushAt >= 60_000) {
            // checkpointAt advances only when written, so the in-memory value matches the file.
            this.checkpointAt = checkpointAt
            flush(checkpointAt)
        }
    }

    /**
     * Returns a copy taken under the lock.
     */
    fun spans(): List<CollectionSpan> = synchronized(lock) { spans.toList() }
    fun noteworthy(from: Long, to: Long): List<CollectionSpan> =
        CollectionHealth.noteworthy(spans(), from, to)
    fun section(from: Long, to: Long): String? =
        CollectionHealth.section(spans(), from, to, true)
    fun copyText(at: Long): String = CollectionHealth.copyText(spans(), at)

    private fun load() {
        val text = runCatching { file.readText() }.getOrNull() ?: return
        val saved = runCatching { json.decodeFromString(Saved.serializer(), text) }.getOrNull()
            ?: return
        spans = saved.spans
        checkpointAt = saved.checkpointAt
    }

    private fun flush(at: Long) {
        // This is set before the write, so a failed write is retried only on the next change or
        // after another minute.
        lastFlushAt = at
        val bytes = json.encodeToString(Saved.serializer(), Saved(checkpointAt, spans))
        // Write failures are ignored; memory stays authoritative.
        runCatching { file.parentFile?.mkdirs(); file.writeText(bytes) }
    }

    @Serializable
    data class Saved(val checkpointAt: Long = 0L, val spans: List<CollectionSpan> = emptyList())
}
