/*
 * Renders the signatures controls as a short caption followed by five full-width action buttons,
 * stacked in the order written. The buttons take three routes: they call view-model methods
 * directly, they launch activity-result launchers that the caller supplies, or they set a shared
 * confirmation flag. The caller owns the launchers and the confirmRestore state, so handling the
 * picked files and acting on the flag happen outside this class. Because an instance is a
 * ColumnScope lambda, a column can invoke it as its content.
 */
package app.veltaza.ui.screen

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton

/** Content of the signatures section card on the settings screen. */
internal class SettingsSignatureButtons(
    private val vm: VeltazaViewModel,
    private val saveSignatures: ManagedActivityResultLauncher<String, *>,
    private val importSignatures: ManagedActivityResultLauncher<Array<String>, *>,
    private val confirmRestore: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    /**
     * Children are emitted into the enclosing column's composition, so their order here is their
     * on-screen order.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        Text(
            text = LanguageText.text("ui.export.shares.catalog.including"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        VeltazaActionButton(
            onClick = vm::startSignatureShare,
            label = { Text(LanguageText.text("ui.export.signatures")) },
            modifier = Modifier.fillMaxWidth(),
        )
        // The suggested file name is read when the button is clicked, not when it is composed.
        VeltazaActionButton(
            onClick = { saveSignatures.launch(vm.suggestedSignaturesName()) },
            label = { Text(LanguageText.text("ui.save.signatures.sd.card")) },
            modifier = Modifier.fillMaxWidth(),
        )
        // These MIME types go to the document picker, and the trailing wildcard still allows any
        // file to be chosen.
        VeltazaActionButton(
            onClick = { importSignatures.launch(arrayOf("application/json", "text/plain", "*/*")) },
            label = { Text(LanguageText.text("ui.import.signatures")) },
            modifier = Modifier.fillMaxWidth(),
        )
        VeltazaActionButton(
            onClick = vm::updateStockCatalogFromGitHub,
            label = { Text(LanguageText.text("ui.update.stock.catalog.github")) },
            modifier = Modifier.fillMaxWidth(),
        )
        // Nothing is restored here; the flag only signals whatever observes confirmRestore.
        VeltazaActionButton(
            onClick = { confirmRestore.value = true },
            label = { Text(LanguageText.text("ui.restore.default.signatures.presets")) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
