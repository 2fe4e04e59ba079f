/*
 * Draws one row of the place list for a lazy item index. The place at that index is looked up in
 * items, and awayLine and cellLeft derive its away and left values from the phone position,
 * learnDays and now.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.CellPlace
import java.text.SimpleDateFormat

private class CellPlaceItemContent(
    private val items: List<CellPlace>,
    private val seen: SimpleDateFormat,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val learnDays: Int,
    private val now: Long,
    private val onlineNames: Boolean,
    private val privacy: Boolean,
    private val onOpen: (String) -> Unit,
    private val onForget: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val place = items[index]
        CellPlaceRow(
                place = place,
                seen = seen,
                away = awayLine(place, phoneLat, phoneLon),
                left = cellLeft(place, learnDays, now),
                onlineNames = onlineNames,
                privacy = privacy,
                onOpen = { onOpen(place.id) },
                onForget = { onForget(place.id) },
            )
    }
}
