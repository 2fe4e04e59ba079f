/*
 * Produces shareable detail text for one device, following the same steps as deviceDetailAiText.
 * The text is built with DeviceDetailText, and place lines are resolved from the caller's streets
 * map instead of debrief places.
 */
package app.veltaza.ui

import app.veltaza.domain.AppSettings
import app.veltaza.domain.DeviceDetailText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.Sighting

/** Device detail text for the share button. Redacts MACs and UAS ids when demo mode is on. */
internal suspend fun deviceDetailShareText(
    model: VeltazaViewModel,
    device: Sighting,
    names: List<String>,
    attention: List<Pair<String, String>>,
    notes: List<Pair<String, String>>,
    streets: Map<String, String>,
    settings: AppSettings,
): String {
    // A single currentFix call keeps lat and lon from the same reading. Null passes through when
    // there is no fix.
    val fix = model.app.currentFix()
    val full = DeviceDetailText.build(
        device, names,
        attention = attention, notes = notes, fleets = model.app.config.fleets,
        mine = model.isMine(device.key), placeLines = model.placeLines(device, streets),
        demo = settings.demoMode,
        lat = fix?.first, lon = fix?.second,
    )
    // Uses the same key set as deviceDetailAiText, so shared text and AI text go through identical
    // redaction inputs.
    val redacted = MacUtil.redactPrivateText(
        full,
        stableMacKeys = listOfNotNull(device.mac, device.facts.interworking?.hessid),
        uasIds = listOfNotNull(device.payloadUasId),
        active = settings.demoMode,
    )
    return if (settings.demoMode) {
        "Privacy mode: MAC tails are **:**:**. UAS ids, GPS coordinates, and raw advertisement bytes are masked. Logs on the phone are unchanged.\n\n$redacted"
    } else redacted
}
