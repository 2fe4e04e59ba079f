/*
 * Serializable latitude/longitude pair plus an updatedAt Long, compared by value.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
data class UsualPlace(val lat: Double, val lon: Double, val updatedAt: Long)
