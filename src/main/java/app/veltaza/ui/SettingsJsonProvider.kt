/*
 * Supplies the settings pack as JSON by delegating to settingsPackJson.
 */
package app.veltaza.ui

private fun VeltazaViewModel.settingsJson() = settingsPackJson()
