/*
 * Shows the string LanguageText.text returns for "ui.test.alert", callable only where a RowScope
 * receiver exists.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

@Composable
fun RowScope.TestAlertText() {
    Text(LanguageText.text("ui.test.alert"))
}
