package app.veltaza.ui.screen

import app.veltaza.domain.LanguageText
import app.veltaza.domain.Sighting
import java.text.SimpleDateFormat
import java.util.Date

/**
 * When a row's radio was first and last heard, as clock times, e.g. "14:02:11 – 14:09:40"; once
 * it has been silent a second or more, the silence follows, e.g. " · +12s".
 */
internal fun seenTimesLabel(device: Sighting, now: Long): String {
    val clock = SimpleDateFormat("HH:mm:ss", LanguageText.dateLocale())
    val silent = (now - device.lastSeen) / 1000
    val times = "${clock.format(Date(device.firstSeen))} – ${clock.format(Date(device.lastSeen))}"
    return if (silent >= 1) "$times · +${silent}s" else times
}
