/*
 * Serializable value holding one uid, a latitude/longitude pair and a callsign.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
data class TwinTomb(val uid: String, val lat: Double, val lon: Double, val callsign: String)
