package app.veltaza.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText

/** The Live-page top-bar scan button icon: the collapse chevron while the scan-controls panel is open, else the tune icon. */
internal class ScanControlsIconContent(
    private val state: VeltazaUi
) {
    @Composable
    operator fun invoke() {
        // Icon and content description both follow scanControlsExpanded, so the spoken label
        // always matches the action a tap will take.
        Icon(
            imageVector = if (state.settings.scanControlsExpanded) Icons.Outlined.ExpandLess else Icons.Outlined.Tune,
            contentDescription = if (state.settings.scanControlsExpanded) LanguageText.text("ui.hide.scan.options") else LanguageText.text("ui.show.scan.options"),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
