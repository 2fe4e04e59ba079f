/*
 * Returns toggleShowRssiBar bound to the given view model, taking no arguments.
 */
package app.veltaza.ui

fun RssiBarToggle(vm: VeltazaViewModel): () -> Unit =
    vm::toggleShowRssiBar
