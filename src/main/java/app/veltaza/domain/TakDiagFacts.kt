package app.veltaza.domain

/** Current TAK path facts for the diagnostic report. */
data class TakDiagFacts(
    val enabled: Boolean = false,
    val preset: TakUdpPreset = TakUdpPreset.THIS_PHONE,
    val port: Int = 10011,
    /** whether the socket is open */
    val open: Boolean = false,
    val birth: TakBirth? = null,
    /** null when nothing has been sent yet */
    val lastSendOk: Boolean? = null,
)
