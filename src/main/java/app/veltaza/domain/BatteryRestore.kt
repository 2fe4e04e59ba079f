package app.veltaza.domain

/** Почему снялась принудительная просадка. */
enum class BatteryRestore {
    /** Поставили на зарядку. */
    CHARGING,

    /** Из-за уровня заряда. */
    LEVEL,
}
