/*
 * Defines three sensitivity presets, serialized through GnssSensitivitySerializer, with label()
 * giving each a capitalized display name.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/** Jamming-detector sensitivity preset. */
@Serializable(with = GnssSensitivitySerializer::class)
enum class GnssSensitivity {
    LOW,
    MEDIUM,
    HIGH;

    fun label(): String = when (this) {
        LOW -> "Low"
        MEDIUM -> "Medium"
        HIGH -> "High"
    }
}
