/*
 * Builds a row label from an outlined group-add icon, an 8 dp gap and the localized
 * "ui.create.signature" text, laid out left to right in that order.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GroupAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText

internal val createSignatureLabel: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Outlined.GroupAdd,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(LanguageText.text("ui.create.signature"))
}
