/*
 * Immutable option set with defaults; copy() yields changed variants, and equality compares all
 * fourteen fields.
 */
package app.veltaza.domain

/**
 * Only enabled, shade and takPin default to false; every other Boolean defaults to true.
 */
data class TrustedOpt(
    val enabled: Boolean = false,
    val downgrade: Boolean = true,
    val unknownVendor: Boolean = true,
    val away: Boolean = true,
    val awayMeters: Int = 1000,
    val loudnessFloor: Int = -85,
    val learn: Boolean = true,
    val learnDays: Int = 3,
    val beep: Boolean = true,
    val voice: Boolean = true,
    val shade: Boolean = false,
    val floor: GnssConfidence = GnssConfidence.MEDIUM,
    val takPin: Boolean = false,        // opt-in
    val takHold: TakGnssHold = TakGnssHold.HOUR,
)
