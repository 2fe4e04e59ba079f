/*
 * Builds the per-device AI prompt from the sighting, the fleets, ownership and place lines from
 * the view model, and the current fix. It then runs the prompt through redactPrivateText, which is
 * gated on demo mode, and prepends a privacy notice when demo mode is on.
 */
package app.veltaza.ui

import app.veltaza.domain.AppSettings
import app.veltaza.domain.DebriefPlaces
import app.veltaza.domain.DeviceDetailPrompt
import app.veltaza.domain.MacUtil
import app.veltaza.domain.Sighting

/** "Ask AI about this device" prompt. Redacts MACs and UAS ids when demo mode is on. */
internal suspend fun deviceDetailAiText(
    model: VeltazaViewModel,
    device: Sighting,
    names: List<String>,
    settings: AppSettings,
    places: DebriefPlaces,
    attention: List<Pair<String, String>>,
    notes: List<Pair<String, String>>,
): String {
    // The fix is read once so that lat and lon come from the same reading. When there is no fix,
    // both are null and are passed to the builder that way.
    val fix = model.app.currentFix()
    val lat = fix?.first
    val lon = fix?.second
    val full = DeviceDetailPrompt.build(
        device, names, settings, places,
        attention = attention, notes = notes, fleets = model.app.config.fleets,
        mine = model.isMine(device.key), placeLines = model.placeLines(device, places.namesByCell),
        demo = settings.demoMode, lat = lat, lon = lon,
    )
    // Only this device's MAC and its interworking HESSID are passed as keys. listOfNotNull drops a
    // missing HESSID or UAS id.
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
