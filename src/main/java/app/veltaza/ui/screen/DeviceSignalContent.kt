/*
 * Builds the signal section for one Sighting and its RadioFacts, branching on whether the device
 * is gone. A gone device shows no current RSSI; instead it shows the last-heard time, formatted
 * with the caller's fmt, plus the level from Rssi.lastMeasured. A present device shows its
 * explained current RSSI and a hint line. Session range, claimed transmit power, channel and
 * frequency, Wi-Fi generation and centre frequencies follow in both cases.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.DeviceExplain
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioFacts
import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting

import java.text.SimpleDateFormat
import java.util.Date

@Composable
internal fun ColumnScope.DeviceSignalContent(
    device: Sighting,
    facts: RadioFacts,
    fmt: SimpleDateFormat,
) {
            Section(LanguageText.text("ui.signal.label"))
            // A device that is gone has no current reading; show when it was last heard and its last measured level.
            if (device.gone) {
                Meta(
                    LanguageText.text("ui.how.loud.here.rssi"),
                    LanguageText.text("ui.not.available"),
                )
                Meta(
                    LanguageText.text("ui.last.heard.2"),
                    buildString {
                        // lastSeen is passed to Date, so it is read as epoch milliseconds; the dBm
                        // suffix is added only when lastMeasured returns non-null.
                        append(fmt.format(Date(device.lastSeen)))
                        Rssi.lastMeasured(device.rssi, device.rssiHistory)?.let { append(" ${LanguageText.text("device.at.dbm", mapOf("n" to "$it"))}") }
                    },
                )
            } else {
                // How loud this is here.
                Meta(LanguageText.text("ui.how.loud.here.rssi"), DeviceExplain.rssiExplain(device.rssi))
                Text(
                    LanguageText.text("ui.closer.0.dbm.louder"),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The session range is shown in both branches, built from the min, max and history
            // values.
            Meta(LanguageText.text("ui.heard.range.session"), Rssi.sessionRange(device.rssiMin, device.rssiMax, device.rssiHistory))
            facts.txPowerDbm?.let { Meta(LanguageText.text("ui.claimed.transmit.power"), LanguageText.text("device.tx", mapOf("n" to "$it"))) }
            // A zero channel or frequency counts as unknown, and the row is left out only when
            // both are zero.
            if (device.channel != 0 || device.frequencyMhz != 0) {
                val chanFreq = buildString {
                    if (device.channel != 0) append(LanguageText.text("device.channel", mapOf("n" to "${device.channel}")))
                    if (device.frequencyMhz != 0) {
                        // The separator is added only after channel text, so channel 6 and 2437
                        // MHz give "<channel text>  ·  2437 MHz", while a frequency alone has no
                        // leading separator.
                        if (isNotEmpty()) append("  ·  ")
                        append("${device.frequencyMhz} MHz")
                    }
                    // The width always comes last with its own separator, since this block runs
                    // only after a channel or frequency was written.
                    facts.channelWidth?.let { append("  ·  ${LanguageText.text("device.wide", mapOf("width" to it))}") }
                }
                Meta(LanguageText.text("ui.channel.frequency"), chanFreq)
            }
            facts.wifiStandard?.let { Meta(LanguageText.text("ui.wi.fi.generation"), it) }
            // Either centre frequency is enough on its own: only centerFreq1 = 5210 gives "5210
            // MHz", and both give "5180 MHz  ·  5210 MHz".
            if (facts.centerFreq0 != null || facts.centerFreq1 != null) {
                val cfs = listOfNotNull(
                    facts.centerFreq0?.let { "$it MHz" },
                    facts.centerFreq1?.let { "$it MHz" },
                ).joinToString("  ·  ")
                Meta(LanguageText.text("ui.center.frequencies"), cfs)
            }
}
