package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A node that has gone quiet: when it was marked, when it was last heard, and its identity and signal strength.
 */
@Serializable
data class QuietMark(val at: Long, val lastHeard: Long, val key: String, val name: String, val rssi: Int) {
    /** The human line for the report. */
    fun reportLine(): String = LanguageText.text(
        "report.quiet.line",
        mapOf("clock" to FloodBurst.clock(at), "name" to name, "time" to FloodBurst.clock(lastHeard)),
    )
}
