/*
 * Draws an icon-only back arrow that calls onBack when tapped.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun HuntBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow points the other way in right-to-left layouts.
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
    }
}
