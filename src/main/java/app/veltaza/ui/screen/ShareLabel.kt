/*
 * Supplies the localized "ui.share.label" text as RowScope content, the receiver Material3 button
 * content lambdas take.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

internal val shareLabel: @Composable RowScope.() -> Unit = {
    Text(LanguageText.text("ui.share.label"))
}
