package app.veltaza.data

import app.veltaza.domain.SitDiff
import app.veltaza.domain.SitFile
import app.veltaza.domain.SitSession
import app.veltaza.domain.SitSummary
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Scans the sits directory and rebuilds the open sit and the list of closed
 *  sits, newest first.
 */
internal suspend fun SitStore.load()
{
    publishMutex.withLock {
        withContext(Dispatchers.IO) {
            val files = sitFiles()
            val open = ArrayList<SitFile>()
            val closed = ArrayList<SitSummary>()
            for (f in files)
            {
                // Unreadable or unparsable files are skipped here, not deleted.
                val parsed = runCatching { json.decodeFromString(SitFile.serializer(), f.readText()) }.getOrNull() ?: continue
                // A blank format is accepted as well as "veltaza-sit". Any other format is
                // skipped.
                if (parsed.format != "veltaza-sit" && parsed.format.isNotBlank()) continue
                if (parsed.summary.open) open.add(parsed) else closed.add(parsed.summary)
            }
            // Only the newest open sit is kept; the files of any other open
            // sits are deleted.
            val live = open.maxByOrNull { it.summary.startAt }
            // Matches by id, so any open copy sharing the live id stays on disk. With no open
            // sits, nothing is deleted.
            for (stale in open.filter { it.summary.id != live?.summary?.id })
            {
                runCatching { File(dir, "${stale.summary.id}.json").delete() }
            }
            this@load.open = live?.let {
                SitSession(
                    it.summary, it.radios, it.operatorPath,
                    it.floods, it.gnss, it.cells, it.pathCameras, it.cameraKept, it.swarms, it.battery, it.droneNear, it.quiet,
                    it.collection, it.heardCount,
                )
            }
            // Sorted newest first before pruning and before compareId is picked from it.
            this@load.closed = closed.sortedByDescending { it.startAt }
            pruneClosedLocked()
            // Pick the default sit to compare against from the pruned list.
            compareId = SitDiff.defaultSecondSitId(
                this@load.closed,
                SitDiff.thisSavedId(this@load.open?.summary, selectedId),
            )

            // Published only after open, closed and compareId are all set, while the lock is still
            // held.
            publishLocked()
            catchUpCameras()
        }
    }
}
