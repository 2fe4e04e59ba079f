package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

/** The back button in the top bar of the spoken names screen. */
@Composable
private fun SpokenNamesBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // AutoMirrored flips the arrow in right-to-left layouts; the description is the spoken
        // label for screen readers.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = LanguageText.text("chrome.back"))
    }
}
