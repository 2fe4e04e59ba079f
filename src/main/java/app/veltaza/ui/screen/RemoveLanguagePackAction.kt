/*
 * Turns the view model's language-pack removal into a plain no-argument callback.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal fun removeLanguagePackAction(vm: VeltazaViewModel): () -> Unit = vm::removeLanguagePack
