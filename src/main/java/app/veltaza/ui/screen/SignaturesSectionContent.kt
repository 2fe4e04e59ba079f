package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.FilterState
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/** The signatures page of the filters: show only or hide, then the signatures by class. */
@Composable
internal fun ColumnScope.SignaturesSectionContent(state: VeltazaUi, filter: FilterState, vm: VeltazaViewModel) =
    with(FiltersScreenSignatureChips(state, filter, vm)) { invoke() }
