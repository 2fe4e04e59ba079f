/*
 * Draws a row of two equal-width filter chips that switch the class outline between showing every
 * class and hiding empty ones. Which chip is selected comes from the hideEmpty value passed in.
 * Tapping either chip sends a settings update through the view model that changes only
 * outlineHideEmpty. invoke receives a LazyItemScope but never reads it.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

internal class ClassOutlineViewChips(
    private val hideEmpty: Boolean,
    private val model: VeltazaViewModel,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Keyed on model, so the click lambda keeps its identity across recompositions until
            // the view model changes. The trailing Unit makes the lambda return Unit whatever
            // updateSettings returns.
            val onShowAll = remember(model) {
                {
                    model.updateSettings { showAllClasses(it) }
                    Unit
                }
            }
            // Selected when hideEmpty is false. weight(1f) on both chips splits the row width
            // evenly between them.
            VeltazaFilterChip(
                !hideEmpty,
                onShowAll,
                { Text("All") },
                Modifier.weight(1f)
            )
            val onHideEmpty = remember(model) {
                {
                    model.updateSettings { hideEmptyClasses(it) }
                    Unit
                }
            }
            // Selected exactly when hideEmpty is true, so one of the two chips is always selected
            // and never both.
            VeltazaFilterChip(
                hideEmpty,
                onHideEmpty,
                { Text("Hide empty") },
                Modifier.weight(1f)
            )
        }
    }

    /**
     * Each helper sets only outlineHideEmpty and copies every other setting unchanged.
     */
    private fun showAllClasses(it: AppSettings): AppSettings {
        return it.copy(outlineHideEmpty = false)
    }

    private fun hideEmptyClasses(it: AppSettings): AppSettings {
        return it.copy(outlineHideEmpty = true)
    }
}
