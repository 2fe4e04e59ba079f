package app.veltaza.domain

/** The last battery reading the floor was evaluated against, for the diagnostics panel. */
data class BatteryFloorLive(
    val percent: Int = -1,
    val plugged: Boolean = false,
    val step: BatteryFloorStep = BatteryFloorStep.NONE,
)
