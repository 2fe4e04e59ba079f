/*
 * Supplies the item block for a LazyColumn. The constructor captures the newSightings list, a
 * non-null zone string, the view model, flags, id sets and a MutableLongState, and invoke forwards
 * them all with the LazyListScope to one shared function.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableLongState
import app.veltaza.domain.ListLine
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaViewModel

/**
 * expandedIds and selected are sets of Long ids held by reference. As a MutableLongState, now can
 * change its value after construction while the holder itself stays the same.
 */
class LiveScreensLambda32(
    @JvmField val newSightings: List<*>,
    @JvmField val zone: String,
    @JvmField val model: VeltazaViewModel,
    @JvmField val isExpert: Boolean,
    @JvmField val hasTrusted: Boolean,
    @JvmField val members: (Any) -> Unit,
    @JvmField val sort: StrengthSort,
    @JvmField val trustedCount: Long,
    @JvmField val canScan: Boolean,
    @JvmField val simple: Boolean,
    @JvmField val novice: Boolean,
    @JvmField val hasSort: Boolean,
    @JvmField val cardsFramed: Boolean,
    @JvmField val expandedIds: Set<Long>,
    @JvmField val thisNet: ListLine,
    @JvmField val roamed: ListLine,
    @JvmField val showHeaders: Boolean,
    @JvmField val selected: Set<Long>,
    @JvmField val now: MutableLongState,
) : Function1<LazyListScope, Unit> {
    /**
     * Each time the list rebuilds its items, this forwards the same references.
     */
    public override fun invoke(LazyColumn: LazyListScope) {
        // Arguments follow the declared field order, with the scope last.
        `$r8$lambda$jvmgP7bb1l_o4XGy0HabRsGLSHs`(
            this.newSightings, this.zone, this.model, this.isExpert, this.hasTrusted,
            this.members, this.sort, this.trustedCount, this.canScan, this.simple,
            this.novice, this.hasSort, this.cardsFramed, this.expandedIds,
            this.thisNet, this.roamed, this.showHeaders, this.selected, this.now,
            LazyColumn,
        )
    }
}
