package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Sighting
import app.veltaza.domain.TrustedNets
import app.veltaza.twinHear
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

/**
 * "Trust this network" on a Wi-Fi radio's page, next to its mine mark, lit while the name is
 * trusted: the trusted-network watch then warns of another radio using that name. A hidden name
 * cannot be watched, and the page says so instead.
 */
@Composable
internal fun TrustNetworkMark(vm: VeltazaViewModel, sighting: Sighting, demoMode: Boolean) {
    if (!TrustedNets.canTrust(sighting.name, sighting.hiddenSsid)) {
        Text(LanguageText.text("ui.trust.hidden"), style = MaterialTheme.typography.bodySmall)
        return
    }
    val book by vm.trustedBook.collectAsStateWithLifecycle()
    var picking by remember { mutableStateOf(false) }
    VeltazaFilterChip(
        selected = book.nets.any { it.ssid == sighting.name },
        onClick = { picking = true },
        label = { Text(LanguageText.text("ui.trust.network")) },
    )
    if (picking) TrustNetworkDialog(vm, sighting.name, demoMode) { picking = false }
}

/**
 * Picks what to trust under [ssid]: the access points heard under the name, each checked until
 * the user unchecks one that is not theirs (only a checked one is learned), a note when several
 * makers use the name, and the other names the checked access points' maker also carries with the
 * same security, each trusted too once checked.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TrustNetworkDialog(vm: VeltazaViewModel, ssid: String, demoMode: Boolean, onClose: () -> Unit) {
    val heard by vm.app.devices.devices.collectAsStateWithLifecycle()
    val visible = heard.filter { it.kind == RadioKind.WIFI }.map { vm.app.twinHear(it, fresh = true) }
    val here = visible.filter { it.ssid == ssid }
    var unchecked by remember { mutableStateOf(emptySet<String>()) }
    var also by remember { mutableStateOf(emptySet<String>()) }
    val checked = here.filterNot { it.bssid in unchecked }
    val others = TrustedNets.alsoNames(visible, checked, ssid)
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(LanguageText.text("ui.trust.network")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(LanguageText.text("ui.trust.which"))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    here.forEach { ap ->
                        VeltazaFilterChip(
                            selected = ap.bssid !in unchecked,
                            onClick = { unchecked = if (ap.bssid in unchecked) unchecked - ap.bssid else unchecked + ap.bssid },
                            label = { Text(MacUtil.screenMac(ap.bssid, demoMode) + (ap.vendor?.let { " · $it" } ?: "")) },
                        )
                    }
                }
                if (TrustedNets.severalMakers(here)) Text(LanguageText.text("ui.trust.several"))
                if (others.isNotEmpty()) {
                    Text(LanguageText.text("ui.trust.also"))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        others.forEach { name ->
                            VeltazaFilterChip(
                                selected = name in also,
                                onClick = { also = if (name in also) also - name else also + name },
                                label = { Text(name) },
                            )
                        }
                    }
                }
                Text(LanguageText.text("ui.trust.exact"), style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = {
            TextButton(enabled = checked.isNotEmpty(), onClick = {
                val now = System.currentTimeMillis()
                vm.app.trusted.trust(ssid, checked, now)
                others.filter { it in also }.forEach { name -> vm.app.trusted.trust(name, TrustedNets.apsForName(visible, checked, name), now) }
                onClose()
            }) { Text(LanguageText.text("ui.trust.network")) }
        },
        dismissButton = { TextButton(onClick = onClose) { Text(LanguageText.text("ui.not.now")) } },
    )
}
