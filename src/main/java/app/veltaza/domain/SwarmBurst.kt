package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * One Remote-ID swarm: a burst where several distinct UAS ids appeared inside one window.
 * The debrief line uses the same clock format as [FloodBurst].
 */
@Serializable
data class SwarmBurst(
    val at: Long,
    val idCount: Int,
    val uasIds: List<String> = emptyList(),
    val wifi: Int = 0,
    val ble: Int = 0,
    val minIds: Int = 5,
    val windowMs: Long = 30_000,
    val quietMs: Long = 120_000,
) {
    /** Localized debrief line: time, number of ids and window length in seconds. */
    fun reportLine(): String =
        LanguageText.text("ui.swarm.debrief", mapOf("clock" to FloodBurst.clock(at), "n" to idCount.toString(), "s" to (windowMs / 1000).toString()))
}
