package app.veltaza.data

import app.veltaza.domain.FlockCamera
import app.veltaza.domain.GpsSample
import app.veltaza.domain.PathCameras
import app.veltaza.domain.Sighting
import app.veltaza.domain.Sit
import app.veltaza.domain.SitFile
import app.veltaza.domain.SitSession
import app.veltaza.domain.SitSummary
import app.veltaza.domain.SitUi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The sits on the phone: one file each, sits/<id>.json under [filesDir], for the open sit and
 * for up to [Sit.MAX_SAVED] ended ones. The open sit is held in memory as a [SitSession] and
 * written at its start, on [save] and at its end; [ui] publishes what the screens show.
 *
 * Every change runs under [publishMutex] and publishes before the lock is let go, so [ui] never
 * shows half an update. [near] finds the cameras near a point (latitude, longitude, metres) for
 * the cameras along the open sit's path.
 */
class SitStore(
    filesDir: File,
    private val near: (Double, Double, Double) -> List<FlockCamera> = { _, _, _ -> emptyList() },
) {
    internal val dir = File(filesDir, "sits")
    internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    internal val publishMutex = Mutex()
    internal var open: SitSession? = null
    internal var closed: List<SitSummary> = emptyList()
    internal var selectedId: String? = null
    internal var compareId: String? = null
    private var notice: String? = null
    private val _ui = MutableStateFlow(SitUi())

    /** The open sit, the saved ones newest first, the selection and the compare choice. */
    val ui: StateFlow<SitUi> = _ui.asStateFlow()

    /**
     * Opens a sit named [name] (trimmed to [Sit.MAX_NAME]; blank takes [Sit.defaultName]) and
     * writes its file. False when a sit is already open.
     */
    suspend fun start(name: String, now: Long = System.currentTimeMillis()): Boolean = publishMutex.withLock {
        if (open != null) return@withLock false
        val clean = name.trim().take(Sit.MAX_NAME).ifBlank { Sit.defaultName(now) }
        val session = SitSession.start(SitSummary(id = "sit-$now", name = clean, startAt = now))
        open = session
        notice = null
        withContext(Dispatchers.IO) { write(session.toFile()) }
        publishLocked()
        true
    }

    /** Folds a scan into the open sit; [attentionKeys] are the radios that need extra attention. */
    suspend fun hear(devices: List<Sighting>, attentionKeys: Set<String> = emptySet()) = publishMutex.withLock {
        val session = open ?: return@withLock
        session.hear(devices, attentionKeys, roomForNew = !memoryTight())
        publishLocked()
    }

    /** Adds a phone fix to the open sit's path and the cameras along it. */
    suspend fun notePath(sample: GpsSample) = publishMutex.withLock {
        val session = open ?: return@withLock
        session.notePath(sample)
        catchUpCameras()
    }

    /** Changes the open sit some other way (its marks), then publishes. */
    suspend fun record(change: (SitSession) -> Unit) = publishMutex.withLock {
        open?.let(change) ?: return@withLock
        publishLocked()
    }

    /** Writes the open sit's file. */
    suspend fun save() = publishMutex.withLock {
        val file = open?.toFile() ?: return@withLock
        withContext(Dispatchers.IO) { write(file) }
    }

    /**
     * Ends the open sit at [now]: its file is written as ended, it becomes the selected saved sit,
     * and the oldest saved sits past [Sit.MAX_SAVED] are deleted. Returns what was written, or
     * null when no sit was open.
     */
    suspend fun end(now: Long = System.currentTimeMillis()): SitFile? = publishMutex.withLock {
        val session = open ?: return@withLock null
        session.summary = session.summary.copy(endAt = maxOf(now, session.summary.startAt))
        val file = session.toFile()
        withContext(Dispatchers.IO) {
            write(file)
            open = null
            closed = (listOf(file.summary) + closed).sortedWith(SitStoreEndComparator())
            selectedId = file.summary.id
            pruneClosedLocked()
        }
        publishLocked()
        file
    }

    /** Renames the open or a saved sit; a blank [name] changes nothing. */
    suspend fun rename(id: String, name: String) = publishMutex.withLock {
        val clean = name.trim().take(Sit.MAX_NAME)
        if (clean.isEmpty()) return@withLock
        val session = open?.takeIf { it.summary.id == id }
        withContext(Dispatchers.IO) {
            if (session != null) {
                session.summary = session.summary.copy(name = clean)
                write(session.toFile())
            } else {
                val file = read(id) ?: return@withContext
                write(file.copy(summary = file.summary.copy(name = clean)))
                closed = closed.map { if (it.id == id) it.copy(name = clean) else it }
            }
        }
        publishLocked()
    }

    /** Selects a saved sit for the reports, or none ([id] null) for the last minutes in memory. */
    suspend fun select(id: String?) = publishMutex.withLock {
        selectedId = id?.takeIf { want -> closed.any { it.id == want } }
        publishLocked()
    }

    /** Picks the saved sit the selected one is compared with. */
    suspend fun selectCompare(id: String?) = publishMutex.withLock {
        compareId = id?.takeIf { want -> closed.any { it.id == want } }
        publishLocked()
    }

    /** The file of sit [id] as last written, or null when there is none or it cannot be read. */
    fun sitFile(id: String): SitFile? = read(id)

    /** The newest saved (ended) sit's file. */
    fun newestSavedFile(): SitFile? = closed.firstOrNull()?.let { read(it.id) }

    /** The sit files on disk. */
    internal fun sitFiles(): List<File> =
        dir.listFiles()?.filter { it.isFile && it.name.endsWith(".json") }.orEmpty()

    /** Deletes the oldest saved sits past [Sit.MAX_SAVED]. Call under the lock, [closed] newest first. */
    internal fun pruneClosedLocked() {
        if (closed.size <= Sit.MAX_SAVED) return
        val dropped = closed.drop(Sit.MAX_SAVED)
        dropped.forEach { runCatching { File(dir, "${it.id}.json").delete() } }
        closed = closed.take(Sit.MAX_SAVED)
        if (dropped.any { it.id == selectedId }) selectedId = null
        if (dropped.any { it.id == compareId }) compareId = null
    }

    /** Publishes the state. Call under the lock. */
    internal fun publishLocked() {
        val session = open
        _ui.value = SitUi(
            open = session?.summary,
            radioCount = session?.radios?.size ?: 0,
            heardCount = session?.heardCount ?: 0,
            atCap = session?.atCap == true,
            memoryTight = session != null && memoryTight(),
            closed = closed,
            selectedId = selectedId,
            compareId = compareId,
            notice = notice,
        )
    }

    /** Folds the open sit's path since the last fold into its cameras. Call under the lock. */
    internal fun catchUpCameras() {
        val session = open ?: return
        val kept = session.cameraKept
        val points = if (kept == null) session.operatorPath else session.operatorPath.filter { it.at >= kept.at }
        val fold = PathCameras.extend(kept, points, session.pathCameras, near)
        session.cameraKept = fold.kept
        session.pathCameras = fold.committed
    }

    private fun read(id: String): SitFile? {
        if (!ID.matches(id)) return null
        val text = runCatching { File(dir, "$id.json").readText() }.getOrNull() ?: return null
        return runCatching { json.decodeFromString(SitFile.serializer(), text) }.getOrNull()
    }

    /** Writes a sit file whole, through a temporary file moved into place. */
    private fun write(file: SitFile) {
        dir.mkdirs()
        val target = File(dir, "${file.summary.id}.json")
        val tmp = File(dir, "${file.summary.id}.json.tmp")
        tmp.writeText(json.encodeToString(SitFile.serializer(), file))
        if (!tmp.renameTo(target)) {
            target.writeText(tmp.readText())
            tmp.delete()
        }
    }

    /** Whether the heap is nearly full, so a sit keeps no new radios. */
    private fun memoryTight(): Boolean {
        val rt = Runtime.getRuntime()
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory()) < rt.maxMemory() / 10
    }

    private companion object {
        val ID = Regex("[A-Za-z0-9_-]{1,64}")
    }
}
