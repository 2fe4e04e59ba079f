package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.veltaza.domain.GnssPhoneProfile
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import java.text.DateFormat
import java.util.Date

/**
 * The calibration card: the countdown while one runs, with Stop; otherwise the grade and date of
 * the last one, the outcome of the latest attempt, and the button that starts a new one.
 */
@Composable
internal fun ColumnScope.GnssCalibrationCardContent(
    gnssCal: State<GnssCalibration>,
    vm: VeltazaViewModel,
    gnssProfile: State<GnssPhoneProfile?>,
) {
    val cal = gnssCal.value
    if (cal.running) {
        Text(LanguageText.text("gnss.calibrating", mapOf("n" to "${cal.secondsLeft}")))
        VeltazaActionButton(vm::stopGnssCalibration, Modifier.fillMaxWidth()) { Text(LanguageText.text("ui.stop.calibration")) }
        return
    }
    gnssProfile.value?.let { profile ->
        val day = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LanguageText.dateLocale())
        Text(profile.grade.label())
        Note(LanguageText.text("gnss.calibrated", mapOf("when" to day.format(Date(profile.calibratedAtMs)))))
    }
    cal.noteKey?.let { Note(LanguageText.text(it)) }
    VeltazaActionButton(vm::startGnssCalibration, Modifier.fillMaxWidth()) { Text(LanguageText.text("ui.calibrate.phone")) }
    Note(LanguageText.text("ui.stand.outside.hold.still", mapOf("export" to LanguageText.text("ui.export.settings"))))
}
