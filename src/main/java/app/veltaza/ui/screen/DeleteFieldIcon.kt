/*
 * Supplies an outlined Delete icon described by LanguageText's text for "ui.delete.field".
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

/**
 * Uses the same image as deleteValueIcon, so only the description key tells them apart.
 */
internal val deleteFieldIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Outlined.Delete,
    contentDescription = LanguageText.text("ui.delete.field"),
  )
}
