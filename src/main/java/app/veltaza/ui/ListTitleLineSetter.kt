/*
 * Returns setListTitleLine bound to the given view model as a callback.
 */
package app.veltaza.ui

import app.veltaza.domain.ListLine

fun ListTitleLineSetter(vm: VeltazaViewModel): (ListLine) -> Unit =
    vm::setListTitleLine
