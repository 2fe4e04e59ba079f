/*
 * Draws a back-arrow icon whose content description is the localized "chrome.back" text, which
 * screen readers announce.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

internal val candidatesBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = LanguageText.text("chrome.back")
    )
}
