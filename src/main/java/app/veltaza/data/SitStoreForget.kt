package app.veltaza.data

import kotlinx.coroutines.sync.withLock

/** Drops deleted saved sits from the list (and the selection and compare choice) and publishes. */
internal suspend fun SitStore.forget(ids: List<String>) = publishMutex.withLock {
    closed = closed.filterNot { it.id in ids }
    if (selectedId in ids) selectedId = null
    if (compareId in ids) compareId = null
    publishLocked()
}
