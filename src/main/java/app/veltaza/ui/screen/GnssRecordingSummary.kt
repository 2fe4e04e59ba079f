package app.veltaza.ui.screen

import app.veltaza.data.GnssRawRecording

/** One completed raw GNSS recording as the recording card lists it; [GnssRawRecording] under the card's name. */
typealias GnssRecordingSummary = GnssRawRecording
