/*
 * Supplies a back-arrow icon whose content description is LanguageText's text for key
 * "chrome.back".
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

/**
 * AutoMirrored makes the arrow flip in right-to-left layouts.
 */
internal val backArrowIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = LanguageText.text("chrome.back"),
  )
}
