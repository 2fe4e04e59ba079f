/*
 * A three-level setting that picks the follow-detection `Bar` and a label resource key. It is
 * stored through a lenient serializer, so bad stored values become STANDARD.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * The calibration of sustained-follow detection; each level maps to a
 * [TrackerWatch.Bar].
 */
@Serializable(with = TrackerSensitivitySerializer::class)
enum class TrackerSensitivity {
    LOW,
    STANDARD,
    HIGH,
    ;

    fun bar(): TrackerWatch.Bar = when (this) {
        LOW -> TrackerWatch.Bar.LOW
        STANDARD -> TrackerWatch.Bar.STANDARD
        HIGH -> TrackerWatch.Bar.HIGH
    }

    /** String resource key for the label. */
    fun labelKey(): String = when (this) {
        LOW -> "tracker.sensitivity.low"
        STANDARD -> "tracker.sensitivity.standard"
        HIGH -> "tracker.sensitivity.high"
    }
}
