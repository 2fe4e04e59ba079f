/*
 * Binds a labelled outlined field to the shared rename draft that RenameSitButton later submits;
 * each edit replaces the whole draft, so a pasted 50-character name keeps only its first 40.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.VeltazaOutlinedField

@Composable
fun RenameDraftField(renameDraft: MutableState<String>) {
    VeltazaOutlinedField(
        renameDraft.value,
        // Sit names are capped at 40 characters.
        { renameDraft.value = it.take(40) },
        LanguageText.text("ui.name.label"),
    )
}
