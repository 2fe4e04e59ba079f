package app.veltaza.domain

/**
 * The tally line to send: only when [mode] is ON and [notice] has a non-blank line,
 * trimmed; else null.
 */
object TakFlood {

    fun line(mode: TakFloodSend, notice: PairingFlood.Notice?): String? {
        // Whitespace-only lines become null, so a blank tally never sends.
        if (mode != TakFloodSend.ON) return null
        return notice?.line()?.trim()?.ifBlank { null }
    }
}
