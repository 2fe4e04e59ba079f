/*
 * Builds the clear-all label from the list's size; for example, three radios give "Clear all 3
 * named radios".
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.veltaza.domain.WatchTarget

@Composable
internal fun RowScope.ClearAllLabel(radios: List<WatchTarget>) {
    Text(
        text = "Clear all " + radios.size + " named radios",
    )
}
