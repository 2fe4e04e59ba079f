/*
 * Serializable sit summary whose open state and duration both depend on whether endAt is null.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/** Lightweight summary of a sit. */
@Serializable
data class SitSummary(
    val id: String,
    val name: String,
    val startAt: Long,
    val endAt: Long? = null,
    val radioCount: Int = 0,
    val extraAttentionCount: Int = 0,
) {
    val open: Boolean get() = endAt == null
    fun durationMs(nowMs: Long = System.currentTimeMillis()): Long {
        // Open sits are measured up to nowMs.
        val end = endAt ?: nowMs
        // Clamped so an end before the start gives 0; for example, startAt 500 and nowMs 300 yield
        // 0.
        return (end - startAt).coerceAtLeast(0L)
    }
}
