/*
 * Shows the string LanguageText.text returns for "ui.not.now", callable only where a RowScope
 * receiver exists.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

@Composable
fun RowScope.NotNowText() {
    Text(LanguageText.text("ui.not.now"))
}
