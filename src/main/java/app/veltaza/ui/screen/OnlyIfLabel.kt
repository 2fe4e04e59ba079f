package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

/**
 * The lookup runs each time this composes, and nothing here caches the result.
 */
internal val onlyIfLabel: @Composable RowScope.() -> Unit = {
  Text(LanguageText.text("ui.only.if"))
}
