/*
 * Draws the header row for one signature group in the outline and lets a tap open or close it. The
 * label, radio count, dot colour and decode flag all come from the view model through the
 * signature's fleet id. The open state is read from a shared set of open signature keys, and the
 * key given at construction must match the keys kept in that set.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import app.veltaza.domain.Palette
import app.veltaza.domain.SignatureSlice
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf

/** Group row for one outline signature: fleet name, radio count and fleet colour dot;
 *  tapping it toggles the signature open or closed. */
internal class ClassOutlineSignatureItem(
    private val vm: VeltazaViewModel,
    private val sig: SignatureSlice,
    private val sigKey: String,
    private val openSigs: State<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        val unitLabel = vm.fleetName(sig.fleetId)
        val sigCount = sig.radios.size
        // The fleet's colour value is mapped through Palette and then adjusted for the current
        // night-mode setting.
        val dot = nightIf(Color(Palette.color(vm.fleetColor(sig.fleetId))), LocalNightMode.current)
        // Reading openSigs.value during composition subscribes this row to that state, so any
        // change to the open set recomposes it.
        val sigOpen = sigKey in openSigs.value
        val decoder = vm.fleetHasDecode(sig.fleetId)
        val onSigTap =
            fun() {
                // The row never changes openSigs itself. The chevron flips only when the set read
                // above changes.
                vm.toggleOutlineSignature(sigKey)
            }

        OutlineGroupRow(
            title = unitLabel,
            count = sigCount,
            rssi = null,
            dot = dot,
            expanded = sigOpen,
            hasChevron = true,
            decoder = decoder,
            onTap = onSigTap,
        )
    }
}
