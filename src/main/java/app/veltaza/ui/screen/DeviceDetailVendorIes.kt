/*
 * Lists Wi-Fi vendor-specific elements, one row per record, titled by OUI and, when known, the
 * element type. Each body starts with a lead line from VendorIeLabel, built from the RadioDb
 * vendor and two localized fallbacks. Any payload hex follows, masked in demo mode.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioDb
import app.veltaza.domain.RadioFacts
import app.veltaza.domain.Sighting
import app.veltaza.domain.VendorIeLabel
import app.veltaza.domain.VendorIeRecord
import app.veltaza.domain.hexSpaced
import app.veltaza.domain.maskedRawBytes

/** Wi-Fi vendor-specific information elements: OUI, vendor and type, then
 *  the payload. Falls back to the sighting's bare OUIs when no full
 *  records are present. */
@Composable
fun ColumnScope.DeviceDetailVendorIes(facts: RadioFacts, device: Sighting, demoMode: Boolean) {
    Section(LanguageText.text("ui.wi.fi.vendor.tags"))
    // If facts holds no full records, each bare OUI becomes a record with type -1 and empty data.
    // Such a record gets no type suffix and no payload line.
    val records =
        facts.vendorIes.ifEmpty {
            device.vendorIeOuis.map { VendorIeRecord(it, -1, "") }
        }
    for (ie in records) {
        val vendor = RadioDb.vendorForOui24(ie.oui)
        // Only a type of 0 or more adds a suffix; type 4, for example, appends a space plus the
        // localized type text with n = 4.
        val label =
            if (ie.type >= 0) " " + LanguageText.text("device.vendor.type", mapOf("n" to ie.type.toString())) else ""
        val t = LanguageText
        Meta(
            t.text("device.vendor", mapOf("oui" to ie.oui)) + label,
            buildString {
                append(
                    VendorIeLabel.lead(
                        ie,
                        vendor,
                        t.text("ui.unknown.ieee.oui"),
                        t.text("ui.extra.ap.information.element"),
                    )
                )
                // The newline goes in only before a payload, so rows without data end after the
                // lead line.
                if (ie.dataHex.isNotBlank()) {
                    append('\n')
                    append(if (demoMode) maskedRawBytes(ie.dataHex, true) else hexSpaced(ie.dataHex))
                }
            },
        )
    }
}
