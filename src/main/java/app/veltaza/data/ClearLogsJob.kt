/*
 * Closes the writer, tries to delete each log directory entry while ignoring failures, and resets
 * the counters.
 */
package app.veltaza.data

internal class ClearLogsJob(
    private val store: LogStore,
) {
    fun run(): Long {
        store.closeWriter()
        store.dir.listFiles()?.forEach { runCatching { it.delete() } }
        store.index = 0
        store.lines = 0
        store.generation.incrementAndGet()
        return 0L
    }
}
