package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.FilterState
import app.veltaza.ui.VeltazaViewModel

/** The classes page of the filters: show only or hide, then the classes. */
@Composable
internal fun ColumnScope.ClassesSectionContent(filter: FilterState, vm: VeltazaViewModel) =
    with(FiltersScreenClassFilterChips(filter, vm)) { invoke() }
