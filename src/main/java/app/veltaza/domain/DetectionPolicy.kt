package app.veltaza.domain

/** Per-category detection toggles (all default on). */
data class DetectionPolicy(
    val ssidKeywords: Boolean = true,
    val knownOuis: Boolean = true,
    val vendorIes: Boolean = true,
    val bleRaven: Boolean = true,
)
