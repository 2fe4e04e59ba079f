package app.veltaza.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel

/**
 * The maps card: online lookups, the basemap and its key, the imported offline maps and the
 * overlays ([SettingsScreenMapContent]). It owns the picker that loads map files, the question
 * before a map file is removed, and the notes an import leaves.
 */
@Composable
internal fun ColumnScope.MapsCardContent(
    settings: AppSettings,
    mapMenu: MutableState<Boolean>,
    positionMenu: MutableState<Boolean>,
    vm: VeltazaViewModel,
    confirmClearMaps: MutableState<Boolean>,
) {
    val loadMapFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        vm.importOfflineMaps(uris)
    }
    val offlineFiles = vm.offlineMaps.collectAsStateWithLifecycle()
    val importing = vm.offlineImporting.collectAsStateWithLifecycle()
    val refusal = vm.offlineRefusal.collectAsStateWithLifecycle()
    val confirmRemoveMap = remember { mutableStateOf<String?>(null) }
    SettingsScreenMapContent(
        settings, mapMenu, positionMenu, vm, loadMapFile, confirmClearMaps, offlineFiles, confirmRemoveMap,
    )(this)
    if (importing.value) Note(LanguageText.text("map.offline.progress"))
    confirmRemoveMap.value?.let { id ->
        AlertDialog(
            onDismissRequest = { confirmRemoveMap.value = null },
            confirmButton = {
                TextButton({ vm.removeOfflineMap(id); confirmRemoveMap.value = null }) { Text(LanguageText.text("ui.delete.label")) }
            },
            dismissButton = { TextButton({ confirmRemoveMap.value = null }) { Text(LanguageText.text("ui.not.now")) } },
            text = { Text(LanguageText.text("map.offline.remove.confirm")) },
        )
    }
    refusal.value?.let { key ->
        AlertDialog(
            onDismissRequest = vm::dismissOfflineRefusal,
            confirmButton = { TextButton(vm::dismissOfflineRefusal) { Text(LanguageText.text("ui.ok.label")) } },
            title = { Text(LanguageText.text("map.offline.fail.title")) },
            text = { Text(LanguageText.text(key)) },
        )
    }
}
