package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * The exchange file: a small wrapper with a format marker so a stray JSON
 * file isn't mistaken for one, carrying the trusted nets.
 */
@Serializable
data class TrustedExportFile(
    val format: String = FORMAT,
    val nets: List<TrustedNet> = emptyList(),
) {
    companion object {
        /**
         * Changing this value makes parse reject files written with the old one.
         */
        const val FORMAT = "veltaza-trusted"
    }
}
