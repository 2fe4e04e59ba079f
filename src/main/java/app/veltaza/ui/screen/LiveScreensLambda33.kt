/*
 * Carries twenty-three values into composable content for the visible list. The invoke method
 * forwards the list, view model, callback, sort and flags, the nullable vendor string, selection
 * state and counts, then the Composer and changed mask, to one shared function.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer
import app.veltaza.domain.ListLine
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaViewModel

/**
 * vendor may be null and is passed on as is. selectMode and selectedCount are stored apart from
 * selected and are not derived from it here, so whoever builds the instance must pass values that
 * agree.
 */
class LiveScreensLambda33(
    @JvmField val visible: List<*>,
    @JvmField val model: VeltazaViewModel,
    @JvmField val members: (Any) -> Unit,
    @JvmField val sorted: Boolean,
    @JvmField val isExpert: Boolean,
    @JvmField val sort: StrengthSort,
    @JvmField val trustedCount: Long,
    @JvmField val canScan: Boolean,
    @JvmField val simple: Boolean,
    @JvmField val vendor: String?,
    @JvmField val novice: Boolean,
    @JvmField val hasTrusted: Boolean,
    @JvmField val hasSort: Boolean,
    @JvmField val dense: Boolean,
    @JvmField val expandedIds: Set<Long>,
    @JvmField val selected: Set<Long>,
    @JvmField val selectMode: Boolean,
    @JvmField val thisNet: ListLine,
    @JvmField val roamed: ListLine,
    @JvmField val showHeaders: Boolean,
    @JvmField val signalCount: Int,
    @JvmField val aroundCount: Int,
    @JvmField val selectedCount: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * members goes out as the same function object on every invocation.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Positional order must match the target; the Booleans sorted, isExpert, canScan and
        // simple sit close together and would compile if swapped.
        `$r8$lambda$UsfRWscSezGUeh4dNjd9vIpGpBU`(
            this.visible, this.model, this.members, this.sorted, this.isExpert,
            this.sort, this.trustedCount, this.canScan, this.simple, this.vendor,
            this.novice, this.hasTrusted, this.hasSort, this.dense,
            this.expandedIds, this.selected, this.selectMode, this.thisNet, this.roamed,
            this.showHeaders, this.signalCount, this.aroundCount, this.selectedCount,
            composer, changed,
        )
    }
}
