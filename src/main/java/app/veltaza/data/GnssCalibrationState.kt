package app.veltaza.data

/**
 * What the GNSS calibration shows while it runs and after it: whether one is [running] and how
 * many seconds it has left, and the language key of the last outcome (a grade, a refusal such
 * as "ui.no.gps.fix.stand", or "gnss.cal.stopped"); null before the first calibration.
 */
data class GnssCalibrationState(
    val running: Boolean = false,
    val secondsLeft: Int = 0,
    val noteKey: String? = null,
)
