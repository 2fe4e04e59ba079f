package app.veltaza.domain

/** One moment for the shell to act on: open the modal, or close it once resolved. */
data class GnssNotice(
    val showDialog: Boolean,
    val title: String,
    val body: String,
    val line: String,
    val ended: Boolean = false,
    val details: String = "",
)
