/*
 * Draws the header for one signature class, showing how many fleets it holds and whether it is
 * open. A click passes classId to the view model to toggle that class.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.Fleet
import app.veltaza.domain.SignatureClass
import app.veltaza.ui.VeltazaViewModel

internal class SignatureClassHeaderItem(
    private val kind: SignatureClass,
    private val rows: List<Fleet>,
    private val expanded: Boolean,
    private val vm: VeltazaViewModel,
    private val classId: String,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        SignatureClassHeader(
            kind =
                kind,
            count = rows.size,
            colorIndex = rows.firstOrNull()?.colorIndex ?: 0,
            expanded = expanded,
            onClick = { vm.toggleCatalogClass(classId) },
        )
    }
}
