/*
 * Holds one gain control reading in decibels for a carrier frequency and constellation.
 */
package app.veltaza.domain

data class GnssRawAgc(
  val agcDb: Double,
  val carrierFrequencyHz: Long,
  val constellationType: Int,
)
