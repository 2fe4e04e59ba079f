/*
 * Writes one row through the store's writer, flushes after every 16 unflushed rows, counts the
 * line, and returns the store's line count.
 */
package app.veltaza.data

internal class AppendRowJob(
    private val store: LogStore,
    private val row: String,
) {
    fun run(): Long {
        val writer = store.ensureWriter()
        writer.write(row)
        store.unflushed++
        if (store.unflushed >= 16) {
            writer.flush()
            store.unflushed = 0
        }
        store.lines++
        store.rotateIfNeeded()
        return store.lines
    }
}
