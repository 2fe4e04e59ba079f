/*
 * Lays out the naming step before a sit starts. It shows a labelled field bound to the shared
 * draft that StartSitButton later submits, then a muted usage hint, then an optional warning, with
 * 8 dp between them.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText
import app.veltaza.domain.Sit
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.component.VeltazaOutlinedField

@Composable
fun SitNameSection(ui: VeltazaUi, sitNameDraft: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        VeltazaOutlinedField(
            sitNameDraft.value,
            // Sit names are capped at 40 characters.
            { sitNameDraft.value = it.take(40) },
            LanguageText.text("ui.name.label"),
        )
        Text(LanguageText.text("ui.debrief.ai.export.use"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // dropWarning receives whether the current sit is closed; a null result adds no line, and
        // any text is shown in the stronger onSurface colour, unlike the muted hint above.
        Sit.dropWarning(ui.sit.closed)?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodySmall)
        }
    }
}
