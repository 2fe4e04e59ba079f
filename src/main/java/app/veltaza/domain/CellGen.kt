/*
 * Enumerates cell radio generations and maps each to a band label and to a low or high group.
 */
package app.veltaza.domain

enum class CellGen {
    GSM, WCDMA, TDSCDMA, LTE, NR;

    fun band(): String = when (this) {
        GSM -> "2G"
        // WCDMA and TDSCDMA both map to 3G.
        WCDMA, TDSCDMA -> "3G"
        LTE -> "4G"
        NR -> "5G"
    }
    /** Low-band (2G/3G) generations. */
    fun low(): Boolean = this == GSM || this == WCDMA || this == TDSCDMA
    /** High-band (4G/5G) generations. */
    fun high(): Boolean = this == LTE || this == NR
}
