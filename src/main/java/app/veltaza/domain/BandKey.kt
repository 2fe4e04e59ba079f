/*
 * Pairs a constellation number with a band, compared and hashed by value as a data class.
 */
package app.veltaza.domain

data class BandKey(val constellation: Int, val band: GnssBand)
