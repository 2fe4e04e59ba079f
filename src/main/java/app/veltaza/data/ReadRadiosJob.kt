package app.veltaza.data

import app.veltaza.domain.LogReplay

/** One streaming pass over all log parts, merging their records into radios. */
internal class ReadRadiosJob(
    private val store: LogStore,
    private val onProgress: suspend (Long, Long) -> Unit,
) {
    suspend fun run(): List<RadioState> {
        store.flushWriter()

        // Total size up front (stat only, no reads); floored at 1.
        val parts = store.logParts()
        val total = parts.sumOf { it.length() }.coerceAtLeast(1L)
        var bytesRead = 0L
        var lastEmitted = 0L
        val byCica = LinkedHashMap<String, RadioState>()
        onProgress(0L, total)

        for (f in parts) {
            // Missing or empty parts report length zero, so skipping them leaves total unchanged.
            if (!f.exists() || f.length() == 0L) continue
            val jsonl = f.name.endsWith(".jsonl") || f.name.endsWith(".json")
            f.bufferedReader().use { r ->
                for (line in r.lineSequence()) {
                    // +1 for the newline stripped by lineSequence.
                    bytesRead += line.length + 1L
                    LogReplay.ingest(sequenceOf(line), jsonl, byCica)
                    // Emits at most once per 48 KiB; characters are counted rather than bytes,
                    // hence the clamp.
                    if (bytesRead - lastEmitted >= 48 * 1024L) {
                        lastEmitted = bytesRead
                        onProgress(bytesRead.coerceAtMost(total), total)
                    }
                }
            }
        }
        // The final emit reaches total even when the character count fell short of the byte size.
        onProgress(total, total)
        return byCica.values.toList()
    }
}
