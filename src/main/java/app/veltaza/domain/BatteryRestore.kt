package app.veltaza.domain

/** Почему снялась принудительная просадка. */
internal enum class BatteryRestore {
    /** Поставили на зарядку. */
    CHARGING,

    /** Из-за уровня заряда. */
    LEVEL,
}
