/*
 * Passes twelve row values to composable content. Vendor text, seen count, signal label and
 * colour, flags, an icon, a detail callback and two Int flag words go, with the Composer and
 * changed mask, to one shared function.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * onOpenDetail is stored once and handed on untouched on every call.
 */
class LiveScreensLambda35(
    @JvmField val vendor: String?,
    @JvmField val seenCount: Int,
    @JvmField val signal: String,
    @JvmField val signalColor: Long,
    @JvmField val simple: Boolean,
    @JvmField val trusted: Boolean,
    @JvmField val showChart: Boolean,
    @JvmField val mgmtIcon: ImageVector,
    @JvmField val isMyDevice: Boolean,
    @JvmField val onOpenDetail: () -> Unit,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Recomposition reuses the same twelve stored values.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // The two stored Int words precede the call's own changed mask, so the order matters.
        `$r8$lambda$BHQcd3pTg6khgVPF9cV4uKL0iyM`(
            this.vendor, this.seenCount, this.signal, this.signalColor, this.simple,
            this.trusted, this.showChart, this.mgmtIcon, this.isMyDevice,
            this.onOpenDetail, this.changedFlags, this.defaultFlags, composer,
            changed,
        )
    }
}
