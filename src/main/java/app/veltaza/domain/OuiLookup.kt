package app.veltaza.domain

import java.io.IOException

/**
 * Resolves a MAC address to its manufacturer via [RadioDb].
 */
object OuiLookup {
    /**
     * The manufacturer registered for the prefix of [mac], as [RadioDb] reports it.
     */
    @Throws(IOException::class)
    fun vendor(mac: String): String? = RadioDb.vendorForMac(mac)
}
