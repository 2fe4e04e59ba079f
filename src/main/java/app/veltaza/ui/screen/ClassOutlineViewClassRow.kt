/*
 * Builds the outline header row for one ClassSlice and hands it to OutlineGroupRow. The title,
 * radio count, subtitle, accent dot, icon and expanded state all come from the slice and the view
 * model. Expansion is read from openClasses.value, and a tap asks the view model to toggle this
 * slice's id.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import app.veltaza.domain.ClassSlice
import app.veltaza.domain.LanguageText
import app.veltaza.ui.ClassGlyphs
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf

internal class ClassOutlineViewClassRow(
    private val slice: ClassSlice,
    private val vm: VeltazaViewModel,
    private val openClasses: State<Set<*>>,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        val title = slice.label()
        val count = slice.radios.size
        // The empty check runs first, so a slice with no radios has no subtitle even when its kind
        // is null. A null kind gives the no-signature text. Exactly one signature gives that
        // signature's fleet name. Otherwise the count text is used, for example 3 signatures fills
        // n with "3".
        val subtitle: String? = if (slice.radios.isEmpty()) {
            null
        } else if (slice.kind == null) {
            LanguageText.text("live.no.signature")
        } else if (slice.signatures.size == 1) {
            vm.fleetName(slice.signatures.first().fleetId)
        } else {
            LanguageText.text("live.signatures", mapOf("n" to slice.signatures.size.toString()))
        }
        val dot = nightIf(accent(slice, vm), LocalNightMode.current)
        val expanded = openClasses.value.contains(slice.id)
        val dimmed = slice.radios.isEmpty()
        val icon = ClassGlyphs.of(slice.kind)
        val onTap = remember(vm, slice) {
            {
                vm.toggleOutlineClass(slice.id)
                Unit
            }
        }
        OutlineGroupRow(title, count, subtitle, dot, expanded, false, dimmed, icon, false, onTap)
    }
}
