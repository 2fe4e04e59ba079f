/*
 * Returns setStrengthSort bound to the view model, taking a StrengthSort and an optional Int.
 */
package app.veltaza.ui

import app.veltaza.domain.StrengthSort

fun StrengthSortSetter(vm: VeltazaViewModel): (StrengthSort, Int?) -> Unit =
    vm::setStrengthSort
