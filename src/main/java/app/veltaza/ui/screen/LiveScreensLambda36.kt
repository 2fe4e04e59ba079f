/*
 * Binds a single Sighting, stored under the name visible, to composable content with screen-level
 * settings. The invoke method passes it first, then the callback, sort, flags, timestamp, brand
 * set, line values, selection set and counts, and last the Composer and changed mask, to one
 * shared function.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer
import app.veltaza.domain.ListLine
import app.veltaza.domain.Sighting
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaViewModel

/**
 * soughtBrands is an untyped set and selected holds Long ids. Both are passed by reference, not
 * copied.
 */
class LiveScreensLambda36(
    @JvmField val visible: Sighting,
    @JvmField val model: VeltazaViewModel,
    @JvmField val members: (Any) -> Unit,
    @JvmField val sort: StrengthSort,
    @JvmField val trustedCount: Long,
    @JvmField val canScan: Boolean,
    @JvmField val simple: Boolean,
    @JvmField val novice: Boolean,
    @JvmField val isExpert: Boolean,
    @JvmField val hasTrusted: Boolean,
    @JvmField val now: Long,
    @JvmField val soughtBrands: Set<*>,
    @JvmField val thisNet: ListLine,
    @JvmField val roamed: ListLine,
    @JvmField val showHeaders: Boolean,
    @JvmField val selected: Set<Long>,
    @JvmField val signalCount: Int,
    @JvmField val aroundCount: Int,
    @JvmField val selectedCount: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * now stays fixed at construction and is not refreshed between calls.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Arguments follow the declared field order before the Compose arguments.
        `$r8$lambda$M8Rzu_v3kf0uFFEIIO17kFNHpJ8`(
            this.visible, this.model, this.members, this.sort, this.trustedCount,
            this.canScan, this.simple, this.novice, this.isExpert, this.hasTrusted,
            this.now, this.soughtBrands, this.thisNet, this.roamed,
            this.showHeaders, this.selected, this.signalCount,
            this.aroundCount, this.selectedCount, composer, changed,
        )
    }
}
