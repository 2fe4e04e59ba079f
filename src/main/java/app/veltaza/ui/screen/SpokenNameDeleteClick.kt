package app.veltaza.ui.screen

import androidx.compose.runtime.MutableState

import app.veltaza.domain.SpokenName

/** Click that asks to delete this row. */
private class SpokenNameDeleteClick(
    private val row: SpokenName,
    private val deleteId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only records the row's id; nothing is deleted by this click.
        deleteId.value = row.id
    }
}
