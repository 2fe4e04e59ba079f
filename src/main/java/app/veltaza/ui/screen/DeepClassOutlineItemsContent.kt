/*
 * Renders one radio row for the deepest outline level from a lazy-list index. The sighting at that
 * index is looked up in the captured list and handed to OutlineRadioRow along with the
 * construction-time flags and the current clock value. The row sits in a Box padded further in
 * than the first outline level. Apart from that padding, the flow is the same as the 16dp variant.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.ListLine
import app.veltaza.domain.Sighting
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaViewModel

/** Radio row nested deeper in the class outline (indent 28dp). */
class DeepClassOutlineItemsContent(
    private val items: List<Sighting>,
    private val vm: VeltazaViewModel,
    private val onOpen: (Sighting) -> Unit,
    private val sort: StrengthSort,
    private val windowMs: Long,
    private val showBar: Boolean,
    private val showNewAge: Boolean,
    private val showFleet: Boolean,
    private val showFrequency: Boolean,
    private val showSeenTimes: Boolean,
    private val flashKeys: Set<String>,
    private val titleLine: ListLine,
    private val subtitleLine: ListLine,
    private val demoMode: Boolean,
    private val alertedKeys: Set<String>,
    private val now: MutableLongState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within 0 until items.size, or an IndexOutOfBoundsException is
        // thrown. The lazy list's count must therefore be taken from this list.
        val sighting = items[index]
        scope.run {
            // A 28dp indent against 16dp one level up. Changing either value alters the visual
            // nesting of the outline.
            Box(Modifier.padding(start = 28.dp)) {
                // now.longValue is read during composition, so clock ticks recompose this
                // row. The other arguments stay as captured at construction.
                OutlineRadioRow(
                    sighting,
                    vm,
                    onOpen,
                    sort,
                    windowMs,
                    showBar,
                    showNewAge,
                    showFleet,
                    showFrequency,
                    showSeenTimes,
                    now.longValue,
                    flashKeys,
                    titleLine,
                    subtitleLine,
                    demoMode,
                    alertedKeys,
                )
            }
        }
    }
}
