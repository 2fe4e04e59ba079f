package app.veltaza.data

import app.veltaza.domain.TrustedAlert
import app.veltaza.domain.TrustedBook
import app.veltaza.domain.TrustedExchange
import app.veltaza.domain.TrustedNet
import app.veltaza.domain.TrustedNets
import app.veltaza.domain.TrustedOpt
import app.veltaza.domain.TrustedSitLine
import app.veltaza.domain.TwinHear
import app.veltaza.domain.TwinPin
import app.veltaza.domain.TwinTomb

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Holds the trusted Wi-Fi book and its pin tombstones behind a single lock.
 *
 * All mutation goes through the in-memory state; the file is written through a
 * temp file and a rename, and a background flusher retries dirty state every
 * [FLUSH_MS]. A failed write leaves the in-memory book in place and dirty.
 */
class TrustedNetworkStore(
    private val file: File,
    private val scope: CoroutineScope,
) {
    @Serializable
    data class TrustedFile(
        val format: String = "veltaza-trusted",
        val nets: List<TrustedNet> = emptyList(),
        val tombs: List<TwinTomb> = emptyList(),
    )

    /** A CoT publish plan: the updated book, the tombs it retracts and the XML to send. */
    data class CotPlan(
        val book: TrustedBook,
        val tombs: List<TwinTomb>,
        val xml: List<String>,
    )

    /**
     * Unknown keys are ignored when reading, and defaults such as format are always written.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val lock = Any()
    private var book = TrustedBook()
    private var tombs: List<TwinTomb> = emptyList()
    private var dirty = false

    private val _book = MutableStateFlow(TrustedBook())
    val bookFlow: StateFlow<TrustedBook> = _book.asStateFlow()

    private val _notice = MutableStateFlow<TrustedAlert?>(null)
    val notice: StateFlow<TrustedAlert?> = _notice.asStateFlow()

    /** Last import problem, as a localisation key (null when there is none). */
    private val _importProblem = MutableStateFlow<String?>(null)
    val importProblem: StateFlow<String?> = _importProblem.asStateFlow()

    fun load() {
        // A missing, unreadable or unparsable file leaves the empty book and tombs in place, and
        // nothing is written until an edit.
        val text = runCatching { file.readText() }.getOrNull() ?: return
        val parsed = runCatching { json.decodeFromString(TrustedFile.serializer(), text) }.getOrNull()
            ?: return
        synchronized(lock) {
            book = TrustedBook(parsed.nets)
            tombs = parsed.tombs
            _book.value = book
            dirty = false
        }
    }

    fun startFlusher() {
        // Failures are swallowed so the loop keeps running; it ends only when the scope is
        // cancelled.
        scope.launch { while (true) { delay(FLUSH_MS); runCatching { flush() } } }
    }

    /** The current book. */
    fun snapshot(): TrustedBook = synchronized(lock) { book }

    fun linesIn(start: Long, end: Long): List<TrustedSitLine> = synchronized(lock) {
        TrustedNets.linesIn(book, start, end)
    }

    fun hear(hear: TwinHear, opt: TrustedOpt, now: Long): TrustedAlert? = synchronized(lock) {
        val step = TrustedNets.hear(book, hear, opt, now)
        // Dirty is set only when the step returns a book that differs by equality.
        if (step.book != book) { book = step.book; dirty = true; _book.value = book }
        step.alert?.also { _notice.value = it }
    }

    fun trust(ssid: String, picks: List<TwinHear>, now: Long) =
        edit { book = TrustedNets.trust(book, ssid, picks, now) }

    /** Forgetting a known network queues tombstones for all of its pins. */
    fun forget(ssid: String): Unit = synchronized(lock) {
        val net = book.nets.find { it.ssid == ssid } ?: return
        // The pins are queued before the net is removed, since they can no longer be looked up
        // afterwards.
        queue(net.pins)
        book = TrustedNets.forget(book, ssid)
        if (_notice.value?.ssid == ssid) _notice.value = null
        dirty = true; _book.value = book; flush()
    }

    fun rename(ssid: String, label: String) =
        edit { book = TrustedNets.rename(book, ssid, label) }

    fun setPaused(ssid: String, paused: Boolean) =
        edit { book = TrustedNets.setPaused(book, ssid, paused) }

    fun setTravels(ssid: String, travels: Boolean) =
        edit { book = TrustedNets.setTravels(book, ssid, travels) }

    fun removeAp(ssid: String, bssid: String): Unit = synchronized(lock) {
        // The pin is looked up before the book changes, and dropPin then removes it whatever
        // removeAp kept.
        pinOf(ssid, bssid)?.let { queue(listOf(it)) }
        book = TrustedNets.removeAp(book, ssid, bssid)
        dropPin(ssid, bssid)
        dirty = true; _book.value = book; flush()
    }

    fun removePlace(ssid: String, index: Int) =
        edit { book = TrustedNets.removePlace(book, ssid, index) }

    fun stopIgnore(ssid: String, bssid: String) =
        edit { book = TrustedNets.stopIgnore(book, ssid, bssid) }

    fun dismiss(ssid: String, bssid: String, now: Long) = synchronized(lock) {
        book = TrustedNets.dismiss(book, ssid, bssid, now)
        // The SSID must match exactly, while the BSSID is compared ignoring case.
        if (_notice.value?.ssid == ssid && _notice.value?.bssid.equals(bssid, true)) {
            _notice.value = null
        }
        // No flush here; the write is left to the background flusher.
        dirty = true; _book.value = book
    }

    /** Learning an AP tombstones its pin and clears a matching notice. */
    fun learnAp(ssid: String, bssid: String, now: Long): Unit = synchronized(lock) {
        pinOf(ssid, bssid)?.let { queue(listOf(it)) }
        book = TrustedNets.learnAp(book, ssid, bssid, now)
        dropPin(ssid, bssid)
        if (_notice.value?.ssid == ssid && _notice.value?.bssid.equals(bssid, true)) {
            _notice.value = null
        }
        dirty = true; _book.value = book; flush()
    }

    fun ignore(ssid: String, bssid: String): Unit = synchronized(lock) {
        pinOf(ssid, bssid)?.let { queue(listOf(it)) }
        book = TrustedNets.ignore(book, ssid, bssid)
        dropPin(ssid, bssid)
        if (_notice.value?.ssid == ssid && _notice.value?.bssid.equals(bssid, true)) {
            _notice.value = null
        }
        dirty = true; _book.value = book; flush()
    }

    fun remember(ssid: String, bssid: String, now: Long): Unit = synchronized(lock) {
        book = TrustedNets.remember(book, ssid, bssid, now)
        if (_notice.value?.ssid == ssid && _notice.value?.bssid.equals(bssid, true)) {
            _notice.value = null
        }
        dirty = true; _book.value = book; flush()
    }

    fun clearNotice() { _notice.value = null }

    fun clearImportFailed() { _importProblem.value = null }

    fun noteImportProblem(key: String) { _importProblem.value = key }

    // — exchange boundary —

    fun exportText(): String = synchronized(lock) { TrustedExchange.encode(book) }

    /**
     * Parses [text], merges it into the book and saves it. If the save fails,
     * the previous book is restored and saved again.
     * Returns whether the import was kept.
     */
    fun importText(text: String): Boolean {
        if (text.isBlank()) { _importProblem.value = "language.err.empty"; return false }
        val incoming = TrustedExchange.parse(text)
        if (incoming == null) { _importProblem.value = "trusted.import.bad"; return false }
        // The merge, the save and any restore run under one lock, so no other edit lands between them.
        val kept = synchronized(lock) {
            val previous = book
            book = TrustedNets.mergeImport(book, incoming)
            dirty = true; _book.value = book
            // The merge stays in memory only if it reaches the file; otherwise the pre-import book is
            // put back and saved in its place.
            val saved = flush()
            if (!saved) { book = previous; dirty = true; _book.value = previous; flush() }
            saved
        }
        if (!kept) {
            _importProblem.value = "import.failed.save"
            return false
        }
        _importProblem.value = null
        return true
    }

    // — cot boundary —

    /** Builds the publish plan: pin calls plus retraction XML for the queued tombs. */
    fun planCot(opt: TrustedOpt, enabled: Boolean, now: Long): CotPlan = synchronized(lock) {
        // A disabled plan carries no tombs, so committing it clears none and they remain queued.
        if (!enabled) {
            CotPlan(book, emptyList(), emptyList())
        } else {
            val (newBook, xml) = TrustedNets.pinCalls(book, opt, true, now)
            // Retractions for queued tombs come before the new pin XML.
            val all = tombs.map { TrustedNets.tombXml(it, now) } + xml
            CotPlan(newBook, tombs, all)
        }
    }

    fun commitCot(plan: CotPlan) = synchronized(lock) {
        // The book is merged through applyPins instead of being set to plan.book, because it may
        // have changed since planCot.
        book = TrustedNets.applyPins(book, plan.book)
        // Only tombs that were in the plan are dropped, so tombs queued after planCot stay queued
        // for the next publish.
        tombs = tombs.filterNot { it.uid in plan.tombs.map(TwinTomb::uid).toSet() }
        dirty = true; _book.value = book
    }

    // — internals —

    private fun queue(pins: List<TwinPin>) {
        if (pins.isEmpty()) return
        // distinctBy keeps the first entry, so a tomb already queued wins over a new one with the
        // same uid.
        tombs = (tombs + pins.map(TrustedNets::tombOf)).distinctBy { it.uid }
    }

    private fun pinOf(ssid: String, bssid: String): TwinPin? =
        book.nets.find { it.ssid == ssid }?.pins?.find { it.bssid.equals(bssid, true) }

    private fun dropPin(ssid: String, bssid: String) {
        val nets = book.nets.map { net ->
            if (net.ssid != ssid) net
            else net.copy(pins = net.pins.filterNot { it.bssid.equals(bssid, true) })
        }
        book = book.copy(nets = nets)
    }

    private fun edit(block: () -> Unit): Unit = synchronized(lock) {
        block(); dirty = true; _book.value = book; flush()
    }

    /** Writes dirty state through a temp file and a rename; returns whether it was saved. */
    private fun flush(): Boolean = synchronized(lock) {
        // Clean state reports as saved without touching the file.
        if (!dirty) return true
        // Dirty is cleared before the write; the write holds the lock, so no edit or other
        // flush interleaves with it.
        val snapshot = TrustedFile(nets = book.nets, tombs = tombs).also { dirty = false }
        val ok = runCatching {
            file.parentFile?.mkdirs()
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(json.encodeToString(TrustedFile.serializer(), snapshot))
            // If the rename fails, the target is overwritten in place from the temp file's
            // contents, and the temp file is then deleted.
            if (!tmp.renameTo(file)) { file.writeText(tmp.readText()); tmp.delete() }
        }.isSuccess
        // On failure the state stays dirty so the next flush retries.
        if (!ok) dirty = true
        ok
    }

    companion object {
        private const val FLUSH_MS = 10_000L     // 10 s
    }
}
