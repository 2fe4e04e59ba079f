/*
 * Wraps composable content that needs twenty captured values. The constructor fixes the visible
 * list, the view model, counts, flags and selection sets, and invoke passes them with the Composer
 * and changed mask to one shared function. Nothing here filters or transforms the values.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer
import app.veltaza.domain.ListLine
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * Plain numbers such as signalCount, aroundCount and selectedCount are copied at construction, so
 * new numbers need a new instance; the two Long sets are held by reference.
 */
class LiveScreensLambda24(
    @JvmField val visible: List<*>,
    @JvmField val model: VeltazaViewModel,
    @JvmField val startAt: VeltazaUi,
    @JvmField val members: (Any) -> Unit,
    @JvmField val sort: StrengthSort,
    @JvmField val trustedCount: Long,
    @JvmField val canScan: Boolean,
    @JvmField val zone: String?,
    @JvmField val simple: Boolean,
    @JvmField val isExpert: Boolean,
    @JvmField val history: Boolean,
    @JvmField val hasTrusted: Boolean,
    @JvmField val expandedIds: Set<Long>,
    @JvmField val selected: Set<Long>,
    @JvmField val thisNet: ListLine,
    @JvmField val roamed: ListLine,
    @JvmField val showHeaders: Boolean,
    @JvmField val signalCount: Int,
    @JvmField val aroundCount: Int,
    @JvmField val selectedCount: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Each call forwards the identical stored values, whatever the changed mask.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // The order here, not the field names, decides which parameter receives each value.
        `$r8$lambda$ucBY_m7d58tyCwOlCjQUt_VjlsA`(
            this.visible, this.model, this.startAt, this.members, this.sort,
            this.trustedCount, this.canScan, this.zone, this.simple, this.isExpert,
            this.history, this.hasTrusted, this.expandedIds, this.selected,
            this.thisNet, this.roamed, this.showHeaders, this.signalCount,
            this.aroundCount, this.selectedCount, composer, changed,
        )
    }
}
