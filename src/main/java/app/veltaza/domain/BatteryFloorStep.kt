package app.veltaza.domain

/** Что сделал один шаг батарейного порога. */
internal enum class BatteryFloorStep {
    NONE,

    SLOW,

    STOPPED,
}
