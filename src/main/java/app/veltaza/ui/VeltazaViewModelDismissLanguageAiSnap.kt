/*
 * Forwards tag and the current default Locale to app.language.markAiSeen.
 */
package app.veltaza.ui

import java.util.Locale

private suspend fun VeltazaViewModel.dismissLanguageAiSnap(tag: String) =
  app.language.markAiSeen(tag, Locale.getDefault())
