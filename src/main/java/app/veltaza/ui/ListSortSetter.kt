/*
 * Returns setListSort bound to the given view model as a callback.
 */
package app.veltaza.ui

import app.veltaza.domain.ListSort

fun ListSortSetter(vm: VeltazaViewModel): (ListSort) -> Unit =
    vm::setListSort
