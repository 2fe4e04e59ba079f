/*
 * Shows the localized "ui.no.signature.families.log" hint as lazy-list content in muted
 * body-medium text with 12 dp top padding.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText

/**
 * The LazyItemScope receiver means this lambda can only be invoked inside a lazy list's item
 * content block.
 */
internal val noSignatureFamiliesHint: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = LanguageText.text("ui.no.signature.families.log"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(top = 12.dp)
    )
}
