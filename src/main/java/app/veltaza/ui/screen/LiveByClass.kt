package app.veltaza.ui.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import app.veltaza.domain.classSlices
import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * The By class outline: a summary line and the all / hide-empty chips, then each class with its
 * radio count; an open class lists its signatures (or, for the unmatched, its radios), and an open
 * signature lists its radios. The groups of a radio that alerted open by themselves. Shows
 * [emptyHint] when no class holds a radio.
 */
@Composable
internal fun LiveByClass(
    state: VeltazaUi,
    vm: VeltazaViewModel,
    onOpen: (Sighting) -> Unit,
    now: MutableLongState,
    flashKeys: Set<String>,
    alertedKeys: Set<String>,
    emptyHint: String,
) {
    val set = state.settings
    val openClasses = vm.outlineOpenClasses.collectAsState()
    val openSigs = vm.outlineOpenSignatures.collectAsState()
    val devices = state.devices
    val slices = classSlices(devices, state.fleets, set.outlineHideEmpty)
    val reveal by vm.outlineRevealKeys.collectAsState()
    LaunchedEffect(reveal) {
        if (reveal.isEmpty()) return@LaunchedEffect
        val holding = slices.filter { sl -> sl.radios.any { it.key in reveal } }
        val sigKeys = holding.flatMap { sl -> sl.signatures.filter { sig -> sig.radios.any { it.key in reveal } }.map { "${sl.id}/${it.fleetId}" } }
        vm.openOutline(holding.mapTo(HashSet()) { it.id }, sigKeys.toSet())
    }
    val kinds = state.fleets.associate { it.id to it.kind }
    val unmatched = devices.count { d -> d.fleetIds.none { it in kinds } }
    val multi = devices.count { d -> d.fleetIds.mapNotNull { kinds[it] }.distinct().size > 1 }
    val windowMs = set.averageWindowSec * 1000L
    val showBar = set.showRssiBar && set.viewMode.usesRssiBars()
    LazyColumn(contentPadding = PaddingValues(8.dp)) {
        item { ClassOutlineViewSummary(devices, unmatched, multi)(this) }
        item { ClassOutlineViewChips(set.outlineHideEmpty, vm)(this) }
        if (slices.none { it.radios.isNotEmpty() }) item { ClassOutlineViewEmptyHint(emptyHint)(this) }
        for (slice in slices) {
            item(key = slice.id) { ClassOutlineViewClassRow(slice, vm, openClasses)(this) }
            if (slice.id !in openClasses.value) continue
            if (slice.kind == null) {
                val radios = slice.radios
                items(radios.size, key = { "${slice.id}/${radios[it].key}" }) { i ->
                    ClassOutlineItemsContent(
                        radios, vm, onOpen, set.strengthSort, windowMs, showBar, state.filter.arrivalsOnly, set.showFleetName,
                        set.showFrequency, set.showSeenTimes, flashKeys, set.listTitleLine, set.listSubtitleLine, set.demoMode,
                        alertedKeys, now,
                    )(this, i)
                }
                continue
            }
            for (sig in slice.signatures) {
                val sigKey = "${slice.id}/${sig.fleetId}"
                item(key = sigKey) { ClassOutlineSignatureItem(vm, sig, sigKey, openSigs)(this) }
                if (sigKey !in openSigs.value) continue
                items(sig.radios.size, key = { "$sigKey/${sig.radios[it].key}" }) { i ->
                    DeepClassOutlineItemsContent(
                        sig.radios, vm, onOpen, set.strengthSort, windowMs, showBar, state.filter.arrivalsOnly, set.showFleetName,
                        set.showFrequency, set.showSeenTimes, flashKeys, set.listTitleLine, set.listSubtitleLine, set.demoMode,
                        alertedKeys, now,
                    )(this, i)
                }
            }
        }
    }
}
