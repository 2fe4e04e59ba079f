/*
 * Supplies row content with one Text holding LanguageText's string for key
 * "language.section.remove".
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

internal val removeSectionLabel: @Composable RowScope.() -> Unit = {
  Text(LanguageText.text("language.section.remove"))
}
