package app.veltaza.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import app.veltaza.ui.screen.backArrowIcon

/** The top bar's back arrow: runs [onBack] when tapped. */
internal class BackIconButton(
    private val onBack: () -> Unit,
) {
    @Composable operator fun invoke() {
        IconButton(onClick = onBack, content = backArrowIcon)
    }
}
