/*
 * Renders the service side of an advertisement. The declared service UUIDs come first as one
 * multi-line row. Each service-data entry then gets its decoded fields, SmartTag fields if its
 * UUID is a SmartTag service, and finally its raw bytes under a computed heading. demoMode masks
 * both the SmartTag privacy id and the raw payloads.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.AdvPayloadDecoder
import app.veltaza.domain.DeviceExplain
import app.veltaza.domain.ExposureNotification
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioFacts
import app.veltaza.domain.Sighting
import app.veltaza.domain.SmartTag
import app.veltaza.domain.hexSpaced
import app.veltaza.domain.maskedRawBytes

/** Declared service UUIDs and the advertised service data, with SmartTag
 *  extras; Exposure Notification payloads are not decoded. */
@Composable
fun ColumnScope.DeviceDetailServices(
    device: Sighting,
    facts: RadioFacts,
    demoMode: Boolean,
) {
    // The heading and UUID row appear only when at least one UUID was declared, with one UUID per
    // line.
    if (device.serviceUuids.isNotEmpty()) {
        Section(LanguageText.text("ui.services.offers"))
        Meta(
            LanguageText.text("ui.service.ids"),
            device.serviceUuids.joinToString("\n") { uuid ->
                // Append a plain-language gloss where the UUID is known.
                DeviceExplain.uuidGloss(uuid)?.let { "$uuid  ·  $it" } ?: uuid
            },
            checkbox = true,
        )
    }
    for (svc in facts.serviceData) {
        // Only decoding is skipped for Exposure Notification UUIDs; the SmartTag check and the raw
        // row below still run for them.
        if (!ExposureNotification.matches(svc.uuid)) {
            for (field in AdvPayloadDecoder.decodeService(svc)) {
                Meta(field.label, field.value)
            }
        }
        if (SmartTag.isService(svc.uuid)) {
            // A null parse result shows no SmartTag rows, and a null state skips only the state
            // row.
            SmartTag.parse(svc.dataHex)?.let { beacon ->
                beacon.state?.let { Meta(LanguageText.text("device.state"), it) }
                val tx = LanguageText
                Meta(tx.text("device.aging"), beacon.aging.toString())
                Meta(tx.text("device.battery"), beacon.battery)
                Meta("UWB", beacon.uwb)
                // In demo mode the privacy id is replaced by a fixed word, and its row is no
                // longer flagged.
                val privacy =
                    if (demoMode) "masked"
                    else hexSpaced(beacon.privacyId)
                Meta(
                    tx.text("device.privacy"),
                    "$privacy\n${tx.text("device.not.serial")}",
                    checkbox = !demoMode,
                )
            }
        }
        val heading = serviceDataHeading(svc)
        // Masking applies only to non-blank data. Empty data goes to hexSpaced and, if that is
        // blank, shows the localized empty label.
        val hex =
            if (demoMode && svc.dataHex.isNotBlank()) maskedRawBytes(svc.dataHex, true)
            else
                hexSpaced(svc.dataHex).ifBlank {
                    LanguageText.text("device.empty")
                }
        Meta(heading, hex, checkbox = true)
    }
}
