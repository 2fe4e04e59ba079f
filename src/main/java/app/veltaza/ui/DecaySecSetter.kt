/*
 * Returns setDecaySec bound to the given view model as an (Int) callback.
 */
package app.veltaza.ui

fun DecaySecSetter(vm: VeltazaViewModel): (Int) -> Unit =
    vm::setDecaySec
