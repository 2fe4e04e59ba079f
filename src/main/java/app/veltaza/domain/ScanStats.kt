package app.veltaza.domain

/**
 * The live scan at a glance: the radio state and how many radios are on the list now, by kind,
 * and how many of them match a signature.
 */
data class ScanStats(
    val radio: ScanRadioFacts = ScanRadioFacts(),
    val bleNow: Int = 0,
    val wifiNow: Int = 0,
    val namedNow: Int = 0,
) {
    val scanning: Boolean get() = radio.scanning
}
