/*
 * Draws an icon button that runs the caller's onBack callback when tapped.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

@Composable
private fun BackButton(onBack: () -> Unit) {
  IconButton(onClick = onBack) {
    // The auto-mirrored arrow flips for right-to-left layouts, and accessibility services read the
    // localized text aloud.
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = LanguageText.text("chrome.back"))
  }
}
