package app.veltaza.domain

/**
 * Результат одного шага батарейного порога.
 * @property step что сделано в этот вызов.
 * @property effective интенсивность, на которой теперь идёт скан.
 */
data class BatteryFloorResult(
    val step: BatteryFloorStep,
    val effective: ScanIntensity,
    /** Причина возврата к штатному темпу, если он был. */
    val restored: BatteryRestore? = null,
)
