/*
 * Supplies row content with one Text holding LanguageText's string for key "ui.hide.extra".
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

internal val hideExtraLabel: @Composable RowScope.() -> Unit = {
  Text(LanguageText.text("ui.hide.extra"))
}
