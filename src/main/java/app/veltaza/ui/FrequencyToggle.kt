/*
 * Returns toggleShowFrequency bound to the given view model, taking no arguments.
 */
package app.veltaza.ui

fun FrequencyToggle(vm: VeltazaViewModel): () -> Unit =
    vm::toggleShowFrequency
