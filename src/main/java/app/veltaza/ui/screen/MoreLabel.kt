/*
 * Supplies row content with one Text holding LanguageText's string for key "ui.more.label".
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

internal val moreLabel: @Composable RowScope.() -> Unit = {
  Text(LanguageText.text("ui.more.label"))
}
