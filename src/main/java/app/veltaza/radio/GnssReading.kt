package app.veltaza.radio

import app.veltaza.domain.GnssNotice

/**
 * One cycle of the GNSS watch as the location flow hands it to the screen: the receiver's status
 * line (e.g. "armed", "GNSS paused by the phone") and the interference or spoofing notice to show,
 * each null when there is nothing to say.
 */
data class GnssReading(
    val statusLine: String? = null,
    val notice: GnssNotice? = null,
)
