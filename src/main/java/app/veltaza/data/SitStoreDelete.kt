package app.veltaza.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Deletes the saved sit file with this id and returns whether it was removed. */
internal suspend fun SitStore.delete(id: String): Boolean {
    // Holding publishMutex keeps this from interleaving with load. Returns false when no file was
    // removed.
    publishMutex.withLock {
        val ok = withContext(Dispatchers.IO) {
            File(dir, "$id.json").delete()
        }
        return ok
    }
}
