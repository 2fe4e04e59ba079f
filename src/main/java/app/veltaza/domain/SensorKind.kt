/*
 * Defines a serializable enum of five sensor kinds, which kotlinx.serialization encodes by
 * constant name by default.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
enum class SensorKind { PLATE, SPEED, RED, GUNSHOT, CAMERA }
