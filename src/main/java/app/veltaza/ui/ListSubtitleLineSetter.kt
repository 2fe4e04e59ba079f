/*
 * Returns setListSubtitleLine bound to the given view model as a callback.
 */
package app.veltaza.ui

import app.veltaza.domain.ListLine

fun ListSubtitleLineSetter(vm: VeltazaViewModel): (ListLine) -> Unit =
    vm::setListSubtitleLine
