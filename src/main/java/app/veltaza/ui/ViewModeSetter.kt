/*
 * Returns setViewMode bound to the given view model as a callback.
 */
package app.veltaza.ui

import app.veltaza.domain.ViewMode

fun ViewModeSetter(vm: VeltazaViewModel): (ViewMode) -> Unit =
    vm::setViewMode
