/*
 * Binds one Sighting to composable content together with screen-wide settings. The invoke method
 * sends the sighting first, then the shared settings, the per-entry isSelected flag, the counts,
 * and finally the Composer and changed mask to one shared function.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer
import app.veltaza.domain.ListLine
import app.veltaza.domain.Sighting
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaViewModel

/**
 * The now field is a Long fixed when the instance is built; it does not advance between
 * recompositions of this content, so a newer time needs a new instance.
 */
class LiveScreensLambda26(
    @JvmField val sighting: Sighting,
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
    @JvmField val now: Long,
    @JvmField val hasConnectBar: Boolean,
    @JvmField val thisNet: ListLine,
    @JvmField val roamed: ListLine,
    @JvmField val showHeaders: Boolean,
    @JvmField val isSelected: Boolean,
    @JvmField val signalCount: Int,
    @JvmField val aroundCount: Int,
    @JvmField val selectedCount: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Every recomposition of this entry calls here with the same sighting and flags.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Ten Booleans are passed here, several back to back, so an ordering slip between them
        // would compile unnoticed and silently mix up flags.
        `$r8$lambda$1Iaca8WAEpjuUBqPvgyswKcMpw8`(
            this.sighting, this.model, this.isExpert, this.hasTrusted,
            this.members, this.sort, this.trustedCount, this.canScan, this.simple,
            this.novice, this.hasSort, this.cardsFramed, this.now, this.hasConnectBar,
            this.thisNet, this.roamed, this.showHeaders, this.isSelected,
            this.signalCount, this.aroundCount, this.selectedCount, composer,
            changed,
        )
    }
}
