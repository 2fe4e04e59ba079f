/*
 * Renders the lazy-list entry for clearing all named radios: a small gap, then a full-width button
 * whose label counts the radios.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.WatchTarget
import app.veltaza.ui.component.VeltazaActionButton

@Composable
internal fun LazyItemScope.ClearAllItem(clearAll: MutableState<Boolean>, radios: List<WatchTarget>) {
    Spacer(modifier = Modifier.height(4.dp))
    // The click only sets clearAll to true. The code that reads that state does the clearing, so
    // nothing is removed here.
    VeltazaActionButton(
        onClick = { clearAll.value = true },
        modifier = Modifier.fillMaxWidth(),
        content = { ClearAllLabel(radios) },
    )
}
