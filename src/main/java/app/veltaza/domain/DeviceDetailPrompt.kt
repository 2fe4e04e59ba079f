package app.veltaza.domain

import java.util.Locale

/**
 * The "Ask AI about this device" prompt: a paste-ready request for a chat assistant to decode one
 * radio, look up its OUI, company id and UUIDs, and say what it most likely is, followed by the
 * same text the share button sends ([DeviceDetailText]). Demo mode masks that text the same way
 * and leaves the place names out; the caller redacts MACs and UAS ids afterwards.
 */
object DeviceDetailPrompt {
    fun build(
        device: Sighting,
        names: List<String>,
        settings: AppSettings,
        places: DebriefPlaces,
        attention: List<Pair<String, String>> = emptyList(),
        notes: List<Pair<String, String>> = emptyList(),
        fleets: List<Fleet> = emptyList(),
        mine: Boolean = false,
        placeLines: List<String> = emptyList(),
        demo: Boolean = false,
        lat: Double? = null,
        lon: Double? = null,
    ): String = buildString {
        append("You are helping read one radio that an Android phone heard. Below is everything the phone decoded from it.\n")
        append("1. Decode the fields you can, and look up the OUI, the Bluetooth company id and the service UUIDs.\n")
        append("2. Say what this radio most likely is, how sure you are, and what else it could be.\n")
        append("3. Say what a person nearby could check to confirm it.\n")
        append("Experimental: this is what the phone's radio reported, not proof of what is here. A signature match is a pattern match, not an identity. Do not guess who owns it.\n")
        if (demo) append("Privacy mode is on: masked values stay masked; do not try to recover them.\n")
        append('\n')
        append("## Phone\n")
        append("Scan intensity: ").append(settings.intensity.name.lowercase(Locale.US)).append('\n')
        append("A radio counts as gone after ").append(settings.staleSec).append(" s without a hit.\n")
        append("Location tagging: ").append(if (settings.tagLocation) "on" else "off").append('\n')
        if (!demo) append("Area: ").append(places.areaLine()).append('\n')
        append('\n')
        append(
            DeviceDetailText.build(
                device, names,
                attention = attention, notes = notes, fleets = fleets,
                mine = mine, placeLines = placeLines, demo = demo, lat = lat, lon = lon,
            ),
        )
    }
}
