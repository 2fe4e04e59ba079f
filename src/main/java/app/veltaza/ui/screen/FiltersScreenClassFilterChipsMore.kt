/*
 * Draws a wrapping row of chips, one for each entry of SignatureClass.visible, each showing the
 * class glyph and its label. The selected marks are read from the filter passed at construction. A
 * tap instead works out its change from the filter that vm.updateFilter passes to its lambda. So
 * if the stored filter is out of date, the marks and the result of a tap can disagree.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.FilterState
import app.veltaza.domain.SignatureClass
import app.veltaza.ui.ClassGlyphs
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

/**
 * One chip per signature class (body-worn counts as wearable) under the show-only and hide chips.
 * A tap adds or removes the class; the first class picked while the filter is off turns show only
 * on, as picking a signature does.
 */
internal class FiltersScreenClassFilterChipsMore(
    private val filter: FilterState,
    private val vm: VeltazaViewModel,
) {
    /**
     * FlowRow belongs to the experimental layout API, so using it needs this opt-in.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            SignatureClass.visible.forEach { cls ->
                VeltazaFilterChip(
                    selected = cls in filter.classes,
                    onClick = {
                        vm.updateFilter { f ->
                            val picked = cls !in f.classes
                            // Example: the classes are {A}, show only is off, and B is tapped.
                            // Then picked is true, the classes become {A, B} and useClassFilter
                            // turns on. If A is tapped afterwards it is removed, but
                            // useClassFilter stays on, because picked is only ORed with the old
                            // value. Removing the last class never turns the filter off.
                            f.copy(
                                classes = if (picked) f.classes + cls else f.classes - cls,
                                useClassFilter = f.useClassFilter || picked,
                            )
                        }
                    },
                    label = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The content description is null because the text label next to the
                            // icon already names the class.
                            Icon(ClassGlyphs.of(cls), null, Modifier.size(14.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(cls.label())
                        }
                    },
                )
            }
        }
    }
}
