package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaViewModel

/** The GNSS recording card: the raw-recording switch and the recordings to share. */
@Composable
internal fun ColumnScope.GnssRecordingCardContent(
    gnssRecordings: State<List<GnssRecordingSummary>>,
    vm: VeltazaViewModel,
    settings: AppSettings,
    gnssReady: Boolean,
    gnssCal: State<GnssCalibration>,
) = with(GnssRecordingSection(gnssRecordings, vm, settings, gnssReady, gnssCal)) { Content() }
