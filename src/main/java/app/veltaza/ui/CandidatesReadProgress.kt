package app.veltaza.ui

/**
 * `VeltazaViewModel.publishReadProgress(read, total)` — turns the scan's streamed byte progress
 * into the candidates progress bar: reading the log fills up to 90%, the remaining 10% is left for
 * the analysis. The coerce keeps the fraction within 0..1.
 */
internal suspend fun VeltazaViewModel.publishReadProgress(read: Long, total: Long) {
    // Example: 524288 of 2097152 bytes gives 0.25 × 0.90 = 0.225.
    val frac = (read.toFloat() / total.toFloat()).coerceIn(0f, 1f) * 0.90f
    // The KB figures round down by integer division.
    publishCandidates(frac, "Reading the log · ${read / 1024} KB of ${total / 1024} KB")
}
