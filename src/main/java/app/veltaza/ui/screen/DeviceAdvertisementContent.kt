/*
 * Builds the Bluetooth advertisement section of a device detail screen from one RadioFacts value,
 * adding a Meta row for each fact that is present and skipping any that are null. Labels and texts
 * come from LanguageText keys, while DeviceExplain, RadioDb and CodDecoder turn raw fields into
 * readable text. Rows appear in code order, and raw hex rows follow their explained counterparts.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.CodDecoder
import app.veltaza.domain.DeviceExplain
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioDb
import app.veltaza.domain.RadioFacts

import java.util.Locale

@Composable
internal fun ColumnScope.DeviceAdvertisementContent(
    facts: RadioFacts,
) {
            // Bluetooth advertisement.
            Section(LanguageText.text("ui.bluetooth.advertisement"))
            DeviceExplain.radioPhy(facts.primaryPhy, facts.secondaryPhy)?.let { Meta(LanguageText.text("ui.radio.phy"), it) }
            // connectable is a nullable Boolean: null hides the row, and true or false picks one
            // of two texts.
            facts.connectable?.let { Meta(LanguageText.text("ui.connectable.label"), if (it) LanguageText.text("ui.yes.phone.could.open") else LanguageText.text("ui.no.broadcast.only.can")) }
            DeviceExplain.advertisementMeta(facts).forEach { (label, value) -> Meta(label, value) }
            // Locale.US with no decimals keeps the number in ASCII digits and drops the fraction,
            // so 100.4 ms is passed as "100".
            facts.advertisingIntervalMs?.let { ms ->
                Meta(LanguageText.text("ui.how.often.advertises"), LanguageText.text("device.burst", mapOf("n" to String.format(Locale.US, "%.0f", ms.toDouble()))))
            }
            facts.periodicIntervalMs?.let { ms ->
                Meta(LanguageText.text("ui.periodic.advertising"), String.format("%.0f ms", ms.toDouble()))
            }
            facts.advFlags?.let { flags ->
                val f = flags.toInt()
                Meta(LanguageText.text("ui.discoverability.label"), DeviceExplain.flagsExplain(f))
                Meta(LanguageText.text("ui.flags.raw"), String.format("0x%02X", f), mono = true)
            }
            facts.appearance?.let { app ->
                val a = app.toInt()
                // A null lookup means the code is not in RadioDb, so the unlisted text carries the
                // code itself as four hex digits.
                val name = RadioDb.appearance(a)
                Meta(
                    LanguageText.text("ui.what.says.appearance"),
                    when {
                        name == null -> LanguageText.text("device.appearance.unlisted", mapOf("code" to String.format(Locale.US, "0x%04X", a)))
                        else -> "$name\n" + LanguageText.text("device.appearance")
                    },
                )
                // The code row is shown whether or not a name was found, for example 64 as
                // "0x0040".
                Meta(LanguageText.text("ui.appearance.code"), String.format("0x%04X", a), mono = true)
            }
            // Classic (BR/EDR) device type from the Class of Device.
            CodDecoder.decodeOrNull(facts.deviceClass)?.let { cod ->
                Meta(
                    LanguageText.text("ui.classic.bluetooth.class"),
                    buildString {
                        // The major class always comes first; the minor class follows after " / "
                        // only when it is non-blank, and services go on their own line, joined by
                        // commas.
                        append(cod.major)
                        if (cod.minor.isNotBlank()) append(" / ${cod.minor}")
                        append("\n" + LanguageText.text("ui.class.device.bitfield.used"))
                        if (cod.services.isNotEmpty()) append("\n" + LanguageText.text("ui.also.offers") + " ${cod.services.joinToString(", ")}")
                    },
                )
            }
}
