/*
 * Puts the string LanguageText.text returns for "ui.restore.default.signatures.presets" into a
 * Material Text, callable only where a RowScope receiver exists.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

@Composable
fun RowScope.RestoreDefaultSignaturesPresetsText() {
    Text(LanguageText.text("ui.restore.default.signatures.presets"))
}
