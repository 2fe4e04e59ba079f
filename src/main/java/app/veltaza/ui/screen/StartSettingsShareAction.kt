/*
 * Turns the view model's settings-share start into a plain no-argument callback.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal fun startSettingsShareAction(vm: VeltazaViewModel): () -> Unit = vm::startSettingsShare
