/*
 * Marks a row for renaming by writing its id into renameId, so Compose code that reads that state
 * recomposes.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.MutableState
import app.veltaza.domain.WatchTarget

internal class RenameRowAction(private val row: WatchTarget, private val renameId: MutableState<String?>) :
    () -> Unit {
    override fun invoke() {
        renameId.value = row.id
    }
}
