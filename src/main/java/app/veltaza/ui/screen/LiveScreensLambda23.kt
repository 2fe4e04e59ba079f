/*
 * Supplies the item block for a LazyColumn. The constructor captures lists, counts, flags and
 * state holders, and invoke forwards them with the LazyListScope receiver to one shared function.
 * Unlike composable content it takes no Composer, because a LazyListScope block only describes the
 * list's items.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import app.veltaza.domain.ListLine
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaViewModel

/**
 * The population, now and underline fields are holders rather than values: the holder reference is
 * fixed here, but its contents can change, so anything read from them at call time reflects the
 * latest contents rather than their state at construction.
 */
class LiveScreensLambda23(
    @JvmField val newSightings: List<*>,
    @JvmField val trusted: List<*>,
    @JvmField val cellInfo: Boolean,
    @JvmField val model: VeltazaViewModel,
    @JvmField val zone: String?,
    @JvmField val signalCount: Int,
    @JvmField val aroundCount: Int,
    @JvmField val population: State<*>,
    @JvmField val members: (Any) -> Unit,
    @JvmField val sort: StrengthSort,
    @JvmField val trustedCount: Long,
    @JvmField val canScan: Boolean,
    @JvmField val simple: Boolean,
    @JvmField val isExpert: Boolean,
    @JvmField val novice: Boolean,
    @JvmField val hasTrusted: Boolean,
    @JvmField val expandedIds: Set<Long>,
    @JvmField val thisNet: ListLine,
    @JvmField val roamed: ListLine,
    @JvmField val showHeaders: Boolean,
    @JvmField val selected: Set<Long>,
    @JvmField val now: MutableLongState,
    @JvmField val underline: State<Boolean?>,
) : Function1<LazyListScope, Unit> {
    /**
     * This may run again whenever the LazyColumn rebuilds its item list, and each run reuses the
     * same captured fields.
     */
    override operator fun invoke(LazyColumn: LazyListScope) {
        // The scope arrives as the last argument, after all captured fields in declaration order.
        `$r8$lambda$Qro0Vy8VbqMTwhbOBByQC94FP8k`(
            this.newSightings, this.trusted, this.cellInfo, this.model, this.zone,
            this.signalCount, this.aroundCount, this.population, this.members,
            this.sort, this.trustedCount, this.canScan, this.simple, this.isExpert,
            this.novice, this.hasTrusted, this.expandedIds, this.thisNet, this.roamed,
            this.showHeaders, this.selected, this.now, this.underline, LazyColumn,
        )
    }
}
