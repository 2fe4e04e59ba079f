package app.veltaza.ui.screen

import app.veltaza.ui.FlockLayerUi

/** The download state of one sensor list as the alert rows read it; [FlockLayerUi] under the rows' name. */
typealias SensorStatus = FlockLayerUi
