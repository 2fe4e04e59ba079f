/*
 * Lays out a hint line and three full-width buttons for moving settings and presets out of the app
 * and back in. Sharing calls the view model directly. Saving and importing go through the two
 * activity-result launchers the caller passes in, so those must already be registered when Content
 * runs.
 */
package app.veltaza.ui.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton

// Share/export/import action buttons — the settings+presets round trip.
internal class SettingsActionButtons(
    private val vm: VeltazaViewModel,
    private val saveSettings: ManagedActivityResultLauncher<String, Uri?>,
    private val importSettings: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    /**
     * This is an extension on ColumnScope, so it must be called inside a Column, and the controls
     * stack in call order.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(
            LanguageText.text(
            "ui.saves.switches.filters.presets",
            ) + " " + LanguageText.text(
            "ui.catalog.signatures.import.replaces",
            ) + " " + LanguageText.text(
            "ui.veltaza.asks.before.file",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The method reference is remembered per vm, so the button keeps the same callback across
        // recompositions.
        VeltazaActionButton(
            onClick = remember(vm) { vm::startSettingsShare },
            modifier = Modifier.fillMaxWidth(),
            content = { Text(LanguageText.text("ui.export.settings")) },
        )
        // The proposed file name comes from vm.suggestedSettingsName() when the button is clicked,
        // not when it is composed.
        VeltazaActionButton(
            onClick = remember(saveSettings, vm) { { saveSettings.launch(vm.suggestedSettingsName()) } },
            modifier = Modifier.fillMaxWidth(),
            content = { Text(LanguageText.text("ui.save.settings.sd.card")) },
        )
        VeltazaActionButton(
            onClick = remember(importSettings) { { importSettings.launch(arrayOf("application/json", "text/plain", "*/*")) } },
            modifier = Modifier.fillMaxWidth(),
            content = { Text(LanguageText.text("ui.import.settings")) },
        )
    }

}
