/*
 * Fetches the sit file for an id passed through unchanged.
 */
package app.veltaza.ui

fun loadOtherFile(model: VeltazaViewModel, otherId: String) = model.app.sits.sitFile(otherId)
