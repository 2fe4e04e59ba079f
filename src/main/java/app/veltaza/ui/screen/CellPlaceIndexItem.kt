/*
 * Renders the row for place i as one lazy item. Before calling CellPlaceRow, it computes awayLine
 * from the captured phone position and cellLeft from learnDays and now, so both are worked out
 * afresh on every invoke.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.CellPlace

import java.text.SimpleDateFormat

internal class CellPlaceIndexItem(
    private val items: List<CellPlace>,
    private val seen: SimpleDateFormat,
    private val phoneLat: Double?,
    private val phoneLon: Double?,
    private val learnDays: Int,
    private val now: Long,
    private val onlineNames: Boolean,
    private val privacy: Boolean,
    private val onOpen: (CellPlace) -> Unit,
    private val onForget: (CellPlace) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val place = items.get(i)
        // The open and forget callbacks are wrapped around this place, so each row reports its own
        // entry. i must be a valid index into items.
        CellPlaceRow(
            place,
            seen,
            awayLine(place, phoneLat, phoneLon),
            cellLeft(place, learnDays, now),
            onlineNames,
            privacy,
            { onOpen(place) },
            { onForget(place) })
    }
}
