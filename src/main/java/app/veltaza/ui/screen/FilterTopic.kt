package app.veltaza.ui.screen

import app.veltaza.domain.FilterState
import app.veltaza.domain.LanguageText

/**
 * The filter topics and the operations on them. Every operation returns a new state
 * instead of editing one.
 */
internal enum class FilterTopic(private val titleKey: String) {
    MOVING("ui.moving.label"),
    PLACES("ui.seen.more.than.one"),
    ARRIVALS("ui.new.detections"),
    WHO("ui.keep.hide"),
    CLASSES("ui.selected.signature.classes"),
    SIGNATURES("ui.selected.signatures"),
    FINE("ui.signal.name.mac.vendor"),
    ;

    fun title(): String = LanguageText.text(titleKey)

    /** Whether the topic filters anything at all right now. */
    fun isOn(filter: FilterState): Boolean = when (this) {
        MOVING -> filter.movingWithYou
        PLACES -> filter.seenAtPlaces
        ARRIVALS -> filter.arrivalsOnly
        WHO -> filter.whoStaysOn()
        CLASSES -> filter.useClassFilter
        SIGNATURES -> filter.signaturesOn()
        FINE -> filter.fineOn()
    }

    /** The four topics that filter on a list and open a page of their own. */
    fun opensPage(): Boolean = when (this) {
        // The other three are plain flags. Because of the else branch, a new topic counts as not
        // opening a page.
        WHO, CLASSES, SIGNATURES, FINE -> true
        else -> false
    }

    /**
     * Sets the topic on or off. The list topics are only cleared when switched off;
     * switching them on leaves the state as it is.
     */
    fun setEnabled(filter: FilterState, enabled: Boolean): FilterState = when (this) {
        // Switching off clears only this flag and leaves every other topic as it was.
        MOVING -> if (!enabled) {
            filter.copy(movingWithYou = false)
        } else {
            // The class filter carries over only while it excludes classes.
            val keep = filter.useClassFilter && filter.excludeClasses
            // Positional arguments bind to the first ten parameters of the copy. Reordering the
            // fields of FilterState silently changes what is reset here.
            filter.copy(
                // Leading fields by position; the fourth, sixth and eighth keep their values.
                false,
                false,
                false,
                filter.useFleetFilter,
                filter.signatureHideOn(),
                filter.fleetIds,
                false,
                filter.includeFleetIds,
                false,
                true,
                movingWithYou = true,
                useClassFilter = keep,
                excludeClasses = keep,
                classes = if (keep) filter.classes else emptySet(),
            )
        }
        // These two topics only set their own flag, in both directions.
        PLACES -> filter.copy(seenAtPlaces = enabled)
        ARRIVALS -> filter.copy(arrivalsOnly = enabled)
        WHO -> if (enabled) filter else filter.clearWhoStays()
        CLASSES -> if (enabled) filter else filter.clearClasses()
        SIGNATURES -> if (enabled) filter else filter.clearSelectedSignatures()
        FINE -> if (enabled) filter else filter.clearFine()
    }
}
