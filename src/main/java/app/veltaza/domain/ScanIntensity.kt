package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Three-position scan intensity.
 */
@Serializable
enum class ScanIntensity { SAVER, BALANCED, PERFORMANCE }
