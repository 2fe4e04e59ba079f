/*
 * Shows the localized "ui.marked.yours.no.beep" message in a snackbar and suspends until the
 * snackbar is dismissed.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.SnackbarHostState

import app.veltaza.domain.LanguageText

private suspend fun showMarkedYoursSnackbar(state: SnackbarHostState) {
  state.showSnackbar(LanguageText.text("ui.marked.yours.no.beep"))
}
