/*
 * One vendor IE as OUI text, integer type and hex body text.
 */
package app.veltaza.domain

data class VendorIeRecord(val oui: String, val type: Int, val dataHex: String)
