/*
 * Shows the string LanguageText.text returns for "ui.export.signatures"; the RowScope receiver
 * allows calls only inside a row scope.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

@Composable
fun RowScope.ExportSignaturesText() {
    Text(LanguageText.text("ui.export.signatures"))
}
