/*
 * Builds the identity section for one Sighting: which radio it came from, its explained address,
 * its maker or bare OUI prefix, and a note when the network name is hidden.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.DeviceDetailText.vendorLine
import app.veltaza.domain.DeviceExplain
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Sighting

@Composable
internal fun ColumnScope.DeviceIdentityContent(
    device: Sighting,
) {
            Section(LanguageText.text("ui.identity.label"))
            // Any kind other than WIFI gets the Bluetooth Low Energy text.
            Meta(
                LanguageText.text("ui.radio.label"),
                if (device.kind == RadioKind.WIFI) LanguageText.text("ui.wi.fi.access.point") else LanguageText.text("ui.bluetooth.low.energy.advertiser"),
            )
            Meta(LanguageText.text("ui.address.label"), DeviceExplain.addressExplain(device))
            // When vendorLine gives null, the elvis branch shows the OUI prefix row instead, with
            // device.oui in its text.
            vendorLine(device)?.let { Meta(LanguageText.text("ui.who.made"), it) }
                ?: Meta(LanguageText.text("ui.oui.vendor.prefix"), LanguageText.text("device.oui.none", mapOf("oui" to device.oui)))
            // This row is added only for hidden networks, so otherwise no SSID row appears.
            if (device.hiddenSsid) {
                Meta(LanguageText.text("ui.network.name.ssid"), LanguageText.text("ui.hidden.ap.beaconing.but"))
            }
}
