/*
 * Returns toggleShowLivePath bound to the given view model, taking no arguments.
 */
package app.veltaza.ui

fun LiveToggle(vm: VeltazaViewModel): () -> Unit =
    vm::toggleShowLivePath
