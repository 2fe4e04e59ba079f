/*
 * Wraps a Material 3 TopAppBar that has an empty title and a back icon calling the supplied
 * callback; invoking an instance renders it.
 */
package app.veltaza.ui

import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

/**
 * Top bar with only a back button, used by the detail route when no sighting is selected.
 */
@Stable
internal class VeltazaShellTopBar(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = {},
            navigationIcon = { VeltazaShellBackIcon(onBack) },
        )
    }
}
