package app.veltaza.domain

/** Что сделал один шаг батарейного порога. */
enum class BatteryFloorStep {
    NONE,

    SLOW,

    STOPPED,
}
