/*
 * One serializable location reading; rssi defaults to 0 when omitted.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
data class GpsSample(
  val at: Long,
  val lat: Double,
  val lon: Double,
  val rssi: Int = 0,
)
