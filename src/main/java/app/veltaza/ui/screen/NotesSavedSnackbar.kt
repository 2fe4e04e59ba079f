/*
 * Confirms saving observer notes with a snackbar. A blank or whitespace-only draft, such as "  ",
 * reports the notes as cleared instead of saved.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.SnackbarHostState

import app.veltaza.domain.LanguageText

internal suspend fun showNotesSavedSnackbar(
  state: SnackbarHostState,
  draftNotes: String,
) {
  state.showSnackbar(
    LanguageText.text(if (draftNotes.isBlank()) "ui.observer.notes.cleared" else "ui.observer.notes.saved"),
  )
}
