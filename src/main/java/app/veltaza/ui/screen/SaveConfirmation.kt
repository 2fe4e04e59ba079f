package app.veltaza.ui.screen

import androidx.compose.material3.SnackbarHostState

import app.veltaza.domain.LanguageText

/** Confirms the saved nickname in a snackbar. */
suspend fun saveConfirmation(state: SnackbarHostState, draftLabel: String) {
    // Suspends until the snackbar is dismissed or times out.
    state.showSnackbar(LanguageText.text("device.saved", mapOf("name" to draftLabel)))
}
