/*
 * Deletes the JSON file of each listed sit id from the store directory on the IO dispatcher, while
 * holding publishMutex.
 */
package app.veltaza.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Deletes the saved sit files with these ids. */
internal suspend fun SitStore.deleteAllClosed(ids: List<String>) {
    publishMutex.withLock {
        withContext(Dispatchers.IO) {
            for (id in ids) {
                // A failed or missing delete is ignored, and the loop moves on.
                File(dir, "$id.json").delete()
            }
        }
    }
}
