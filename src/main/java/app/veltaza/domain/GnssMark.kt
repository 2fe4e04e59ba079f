package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A recorded episode, serializable.
 * `at` is the onset; `endedAt` is 0 while no end has been recorded.
 */
@Serializable
data class GnssMark(val at: Long, val endedAt: Long = 0, val kind: String, val confidence: String, val detail: String) {
    fun reportLine(): String {
        // Any kind other than "spoofing", including mock, is reported as interference.
        val head = if (kind == "spoofing") "Possible GNSS spoofing" else "Possible GNSS interference"
        // Zero means no end recorded yet, so the ended clause is left out.
        val ended = if (endedAt > 0) " Ended ${GnssCopy.utcHm(endedAt)} UTC." else ""
        return "${GnssCopy.utcHm(at)} UTC. $head. $confidence. $detail.$ended"
    }
}
