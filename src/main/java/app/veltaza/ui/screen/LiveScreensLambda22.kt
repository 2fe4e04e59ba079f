/*
 * Carries a fixed bundle of screen values into one composable call: the constructor stores them,
 * and each time Compose runs this as content it passes every field, plus its own Composer and
 * changed mask, to a single shared function.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer
import app.veltaza.domain.ListLine
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * Every field is a val set once here, so a change to any of these values needs a new instance.
 */
class LiveScreensLambda22(
    @JvmField val bottomPadding: VeltazaUi,
    @JvmField val model: VeltazaViewModel,
    @JvmField val items: List<*>,
    @JvmField val members: (Any) -> Unit,
    @JvmField val sort: StrengthSort,
    @JvmField val trustedCount: Long,
    @JvmField val canScan: Boolean,
    @JvmField val simple: Boolean,
    @JvmField val hasTrusted: Boolean,
    @JvmField val isExpert: Boolean,
    @JvmField val thisNet: ListLine,
    @JvmField val roamed: ListLine,
    @JvmField val showHeaders: Boolean,
    @JvmField val expandedIds: Set<Long>,
    @JvmField val selected: Set<Long>,
    @JvmField val selectMode: Boolean,
    @JvmField val selectedCount: Int,
    @JvmField val totalCount: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Recomposition can call this many times, and every call reads the same stored values because
     * the fields are never reassigned.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Arguments go by position, so their order must follow the target's parameters; adjacent
        // Booleans such as simple, hasTrusted and isExpert would still compile if swapped.
        `$r8$lambda$9auDne7bau_pxHK4qqzIpaC9tl8`(
            this.bottomPadding, this.model, this.items, this.members, this.sort,
            this.trustedCount, this.canScan, this.simple, this.hasTrusted,
            this.isExpert, this.thisNet, this.roamed, this.showHeaders,
            this.expandedIds, this.selected, this.selectMode, this.selectedCount,
            this.totalCount, composer, changed,
        )
    }
}
