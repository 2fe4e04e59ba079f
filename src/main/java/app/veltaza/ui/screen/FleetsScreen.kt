package app.veltaza.ui.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SignatureListSort
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.nestedTabInsets

/**
 * The signatures tab: the catalog by name, or by class with each class opening to its signatures,
 * and a button for a new one. A signature being created or edited shows the editor instead, or its
 * decode page over it; one declared from a candidate goes [onBack] to the candidates once it is
 * saved or left.
 */
@Composable
fun FleetsScreen(ui: VeltazaUi, vm: VeltazaViewModel, onBack: () -> Unit) {
    val editing by vm.editingFleet.collectAsStateWithLifecycle()
    var decoding by remember { mutableStateOf(false) }
    editing?.let { fleet ->
        // The decode page takes the signature as edited so far and hands it back to the editor,
        // which saves it with the rest.
        if (decoding) {
            DecodeFieldsScreen(fleet, onSave = { vm.editingFleet.value = it; decoding = false }, onClose = { decoding = false })
            return
        }
        val leave = {
            val fromCandidate = vm.editingFromCandidate
            vm.closeFleetEditor()
            if (fromCandidate) onBack()
        }
        FleetEditor(
            initial = fleet,
            isNew = ui.fleets.none { it.id == fleet.id },
            onSave = { vm.saveFleet(it); if (vm.editingFromCandidate) onBack() },
            onDelete = vm::deleteFleet,
            onClose = leave,
            onOpenDecode = { vm.editingFleet.value = it; decoding = true },
        )
        return
    }
    val open by vm.catalogOpenClasses.collectAsStateWithLifecycle()
    val sort = ui.settings.signatureListSort
    val byName = remember(ui.fleets) { ui.fleets.sortedBy { it.name.lowercase() } }
    val byClass = remember(ui.fleets) {
        ui.fleets.groupBy { it.kind.folded() }.toList().sortedBy { it.first.label().lowercase() }
            .map { (cls, list) -> cls to list.sortedBy { it.name.lowercase() } }
    }
    Scaffold(
        contentWindowInsets = nestedTabInsets,
        topBar = {
            NestedTopBar(LanguageText.text("tab.signatures")) {
                IconButton(onClick = remember(vm) { BeginNewFleetCallback(vm) }) {
                    Icon(Icons.Outlined.Add, LanguageText.text("ui.new.signature"))
                }
            }
        },
    ) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)) {
            item { FleetsSortChipsItem(sort, vm)(this) }
            if (sort == SignatureListSort.CLASS) {
                byClass.forEach { (cls, rows) ->
                    val expanded = cls.name in open
                    item { SignatureClassHeaderItem(cls, rows, expanded, vm, cls.name)(this) }
                    if (expanded) items(rows.size) { FleetRowItemContent(rows, ui, vm)(this, it) }
                }
            } else {
                items(byName.size) { FleetItemContent(byName, ui, vm)(this, it) }
            }
        }
    }
}
