/*
 * Immutable arrivals state: an active flag, known keys and two zero-defaulting Long values.
 */
package app.veltaza

data class ArrivalsState(
    val active: Boolean = false,
    val knownKeys: Set<String> = emptySet(),
    val learningUntil: Long = 0L,
    val bufferStartedAt: Long = 0L,
)
