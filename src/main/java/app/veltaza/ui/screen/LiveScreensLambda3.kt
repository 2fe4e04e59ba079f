/*
 * Provides the LazyColumn item block for a shorter list: thirteen captured values, plus the
 * LazyListScope, go to one shared function in declared order.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableLongState
import app.veltaza.domain.ListLine
import app.veltaza.ui.VeltazaViewModel

/**
 * cellInfo is a MutableLongState holder, so its current value can be read at call time, whereas
 * now is a Long fixed at construction.
 */
class LiveScreensLambda3(
    @JvmField val newSightings: List<*>,
    @JvmField val now: Long,
    @JvmField val cellInfo: MutableLongState,
    @JvmField val trusted: Set<*>,
    @JvmField val members: (Any) -> Unit,
    @JvmField val model: VeltazaViewModel,
    @JvmField val zone: ListLine?,
    @JvmField val signalCount: Boolean,
    @JvmField val simple: Boolean,
    @JvmField val novice: Boolean,
    @JvmField val soughtBrands: Set<*>,
    @JvmField val aroundCount: ListLine,
    @JvmField val trustedCount: Boolean,
) : Function1<LazyListScope, Unit> {
    /**
     * Each rebuild of the list's items reruns this with the same captured fields.
     */
    override operator fun invoke(LazyColumn: LazyListScope) {
        // The scope is appended after the captured fields.
        `$r8$lambda$1S2LGsfnKvHpXk7W4aDbJHHT51Y`(
            this.newSightings, this.now, this.cellInfo, this.trusted, this.members,
            this.model, this.zone, this.signalCount, this.simple, this.novice,
            this.soughtBrands, this.aroundCount, this.trustedCount, LazyColumn,
        )
    }
}
