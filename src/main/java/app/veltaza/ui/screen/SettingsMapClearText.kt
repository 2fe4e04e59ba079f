/*
 * Shows the string LanguageText.text returns for "settings.map.clear"; unlike its siblings, this
 * key has no "ui." prefix.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

@Composable
fun RowScope.SettingsMapClearText() {
    Text(LanguageText.text("settings.map.clear"))
}
