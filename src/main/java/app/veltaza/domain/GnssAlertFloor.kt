package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * The user's alert threshold: pop up only once a suspicion reaches this level.
 */
@Serializable
enum class GnssAlertFloor {
    LOW,
    MEDIUM,
    HIGH;

    fun label(): String = when (this) {
        LOW -> "Low"
        MEDIUM -> "Medium"
        HIGH -> "High"
    }

    /**
     * Maps one to one by name, so a floor compares directly with a finding's confidence.
     */
    fun toConfidence(): GnssConfidence = when (this) {
        LOW -> GnssConfidence.LOW
        MEDIUM -> GnssConfidence.MEDIUM
        HIGH -> GnssConfidence.HIGH
    }
}
