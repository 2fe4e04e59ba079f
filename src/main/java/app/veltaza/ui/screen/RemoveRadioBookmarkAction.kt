/*
 * Click handler that asks the view model to remove the captured row's radio bookmark, identified
 * by the row's id.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.WatchTarget
import app.veltaza.ui.VeltazaViewModel

internal class RemoveRadioBookmarkAction(private val vm: VeltazaViewModel, private val row: WatchTarget) :
    () -> Unit {
    override fun invoke() {
        vm.removeRadioBookmark(row.id)
    }
}
