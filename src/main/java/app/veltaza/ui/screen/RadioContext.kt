package app.veltaza.ui.screen

/**
 * The radio a report row opens on the detail screen, named by its key ("ble:<mac>" /
 * "wifi:<bssid>"), which is what the report routes hand to the view model.
 */
typealias RadioContext = String
