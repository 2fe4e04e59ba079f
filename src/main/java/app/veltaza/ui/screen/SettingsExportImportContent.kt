/*
 * Renders the export and import block of a settings column: a hint line, then five full-width
 * buttons. Each button either calls into the view model, starts one of the two injected document
 * launchers, or raises the shared confirmation flag. The caller owns the launchers and the flag,
 * so picker results and the confirmation dialog are handled outside this class.
 */
package app.veltaza.ui.screen

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton

internal class SettingsExportImportContent(
    private val vm: VeltazaViewModel,
    private val saveSignatures: ManagedActivityResultLauncher<String, *>,
    private val importSignatures: ManagedActivityResultLauncher<Array<String>, *>,
    private val confirmRestoreState: MutableState<Boolean>,
) {
    @Composable
    fun Content(scope: ColumnScope) {
        Text(
            LanguageText.text("ui.export.shares.catalog.including"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Wrapped in remember keyed on vm, so the same action instance is reused across
        // recompositions and is replaced only when the view model changes.
        VeltazaActionButton(remember(vm) { StartSignatureShare(vm) }, Modifier.fillMaxWidth()) { Text(LanguageText.text("ui.export.signatures")) }
        VeltazaActionButton(remember(saveSignatures, vm) { { saveSignatures.launch(vm.suggestedSignaturesName()) } }, Modifier.fillMaxWidth()) { Text(LanguageText.text("ui.save.signatures.sd.card")) }
        VeltazaActionButton(remember(importSignatures) { { importSignatures.launch(arrayOf("application/json", "text/plain", "*/*")) } }, Modifier.fillMaxWidth()) { Text(LanguageText.text("ui.import.signatures")) }

        VeltazaActionButton(remember(vm) { UpdateStockCatalogFromGitHub(vm) }, Modifier.fillMaxWidth()) { Text(LanguageText.text("ui.update.stock.catalog.github")) }
        // Only asks for confirmation; the restore itself runs after the user confirms.
        VeltazaActionButton(remember { { confirmRestoreState.value = true } }, Modifier.fillMaxWidth()) { Text(LanguageText.text("ui.restore.default.signatures.presets")) }
    }
}
