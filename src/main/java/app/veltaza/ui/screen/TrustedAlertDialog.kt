package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.TrustedNets
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.NoticeBody

/**
 * Shows the trusted-network watch's warning: a possible evil twin of a network the user trusts,
 * with its reasons, what an evil twin is, and the address heard. Its buttons answer it through
 * the trusted-network store: learn the access point as the network's own, ignore the address,
 * remember this place as a usual one (as the warning offers), or dismiss it.
 */
@Composable
fun TrustedAlertDialog(vm: VeltazaViewModel) {
    val notice by vm.trustedNotice.collectAsStateWithLifecycle()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val n = notice ?: return
    val store = vm.app.trusted
    val dismiss = { store.dismiss(n.ssid, n.bssid, System.currentTimeMillis()) }
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(TrustedNets.sentence(n.ssid, n.reasons)) },
        text = { NoticeBody(prose = TrustedNets.explain(n.ouiNote), details = MacUtil.screenMac(n.bssid, ui.settings.demoMode)) },
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                if (n.offerLearn) {
                    TextButton(onClick = { store.learnAp(n.ssid, n.bssid, System.currentTimeMillis()) }) { Text(LanguageText.text("trusted.learn.ap")) }
                }
                if (n.offerIgnore) TextButton(onClick = { store.ignore(n.ssid, n.bssid) }) { Text(LanguageText.text("trusted.ignore")) }
                if (n.offerRemember) {
                    TextButton(onClick = { store.remember(n.ssid, n.bssid, System.currentTimeMillis()) }) { Text(LanguageText.text("trusted.remember")) }
                }
                TextButton(onClick = dismiss) { Text(LanguageText.text("trusted.dismiss")) }
            }
        },
    )
}
