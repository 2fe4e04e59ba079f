/*
 * Tracks the open SIT across SitUi updates and re-arms the live path when one closes. Each update
 * also tells both flood detectors whether a SIT is open and refreshes the SIT path.
 */
package app.veltaza.ui

import app.veltaza.domain.SitUi

import kotlinx.coroutines.flow.FlowCollector

internal class SitUiCollector(
    private val model: VeltazaViewModel,
) : FlowCollector<SitUi> {
    override suspend fun emit(value: SitUi) {
        val openId = value.open?.id
        // Re-arm live-follow ONLY on an actual open→closed transition.
        // On the very first observation there was no prior open SIT this
        // session (openSitId starts null), so gate on sawSitUi + a previous
        // non-null id.
        if (model.sawSitUi && model.openSitId != null && openId == null) model.armLivePath()
        // Both fields are written after the transition check because that check compares against
        // the previous update.
        model.sawSitUi = true
        model.openSitId = openId
        // tell the flood detectors whether a SIT is currently open
        val open = openId != null
        model.app.pairingFlood.setSitOpen(open)
        model.app.wifiFlood.setSitOpen(open)
        // refresh the SIT path on every update
        model.refreshSitPath()
    }
}
