/*
 * Hands out the view model's hunt reset as a bound callback.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

private fun resetHuntAction(vm: VeltazaViewModel): () -> Unit = vm::resetHunt
