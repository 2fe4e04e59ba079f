/*
 * Forwards the current default Locale to app.language.dismissDoor.
 */
package app.veltaza.ui

import java.util.Locale

private suspend fun VeltazaViewModel.dismissLanguageDoorSnap() =
  app.language.dismissDoor(Locale.getDefault())
