/*
 * Returns toggleShowFleetName bound to the given view model, taking no arguments.
 */
package app.veltaza.ui

fun FleetNameToggle(vm: VeltazaViewModel): () -> Unit =
    vm::toggleShowFleetName
