package app.veltaza.ui.screen

import androidx.compose.runtime.MutableState

import app.veltaza.domain.SpokenName

/** Click that opens this row for editing. */
private class SpokenNameEditClick(
    private val row: SpokenName,
    private val editId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only the row's id is kept; whoever reads editId acts on it.
        editId.value = row.id
    }
}
