package app.veltaza.ui.screen

import app.veltaza.data.GnssCalibrationState

/** The calibration's progress as the GNSS cards read it; [GnssCalibrationState] under the cards' name. */
typealias GnssCalibration = GnssCalibrationState
