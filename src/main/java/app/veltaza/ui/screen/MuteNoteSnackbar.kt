/*
 * Shows the localized mute note in a snackbar and suspends the calling coroutine until it is
 * dismissed.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.SnackbarHostState

import app.veltaza.domain.LanguageText

private suspend fun showMuteNoteSnackbar(state: SnackbarHostState) {
  state.showSnackbar(LanguageText.text("ui.mute.note"))
}
