package app.veltaza.ui.screen

import app.veltaza.ui.FlockLayerUi

/** The state of one saved camera list as the layer card reads it; [FlockLayerUi] under the card's name. */
typealias FlockCache = FlockLayerUi
