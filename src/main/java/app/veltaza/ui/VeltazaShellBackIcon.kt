/*
 * Draws the top bar's back arrow as an icon button that calls onBack when tapped, labelled with
 * the language text for back.
 */
package app.veltaza.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText

/** The top bar's back arrow. */
@Composable
fun VeltazaShellBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow points the other way in right-to-left layouts; the description
        // is what screen readers announce.
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = LanguageText.text("chrome.back"))
    }
}
