package app.veltaza.ui.screen

import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlaceBand
import app.veltaza.domain.CellWatch
import app.veltaza.domain.Geo
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LearnLeft

/** The heading of one band of the place list. */
internal fun bandLabel(band: CellPlaceBand): String = LanguageText.text(
    when (band) {
        CellPlaceBand.HERE -> "cell.here"
        CellPlaceBand.TODAY -> "cell.group.today"
        CellPlaceBand.WEEK -> "cell.group.week"
        CellPlaceBand.OLDER -> "cell.group.older"
    },
)

/** How far the place is from the phone, or null without a position for the phone. */
internal fun awayLine(place: CellPlace, phoneLat: Double?, phoneLon: Double?): String? =
    CellWatch.metersFromPhone(place, phoneLat, phoneLon)?.let { Geo.distanceText(it) }

/** How long the place still learns its cells quietly, or null once it no longer does. */
internal fun cellLeft(place: CellPlace, learnDays: Int, now: Long): String? {
    val window = LearnLeft.cellWindowMs(learnDays) ?: return null
    val left = LearnLeft.remainingMs(place.openedAt, window, now)
    return if (left > 0L) LearnLeft.label(left) else null
}
