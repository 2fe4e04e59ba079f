package app.veltaza.ui

import app.veltaza.data.GnssCalibrationState
import app.veltaza.domain.GnssPhoneProfile
import app.veltaza.radio.GnssCalibrator
import app.veltaza.radio.RadioPermissions
import kotlinx.coroutines.CancellationException

/** How long a calibration listens, in seconds. */
private const val CALIBRATION_S = 60

/**
 * Listens to the GNSS receiver for a minute with the phone held still outside and, when the
 * readings allow, keeps what they show as this phone's profile; otherwise says what to change.
 * Stopping it keeps the last profile.
 */
internal suspend fun VeltazaViewModel.calibrateGnss() {
    if (!RadioPermissions.granted(app)) {
        _gnssCalibration.value = GnssCalibrationState(noteKey = "gnss.cal.permission")
        return
    }
    try {
        val attempt = GnssCalibrator(app).collect(CALIBRATION_S) { left ->
            _gnssCalibration.value = GnssCalibrationState(running = true, secondsLeft = left)
        }
        val refusal = attempt?.let(GnssPhoneProfile::refusalKey)
        _gnssCalibration.value = when {
            attempt == null -> GnssCalibrationState(noteKey = "gnss.cal.location")
            refusal != null -> GnssCalibrationState(noteKey = refusal)
            else -> {
                app.gnssProfiles.save(GnssPhoneProfile.of(attempt, System.currentTimeMillis()))
                GnssCalibrationState()
            }
        }
    } catch (e: CancellationException) {
        _gnssCalibration.value = GnssCalibrationState(noteKey = "gnss.cal.stopped")
        throw e
    }
}
