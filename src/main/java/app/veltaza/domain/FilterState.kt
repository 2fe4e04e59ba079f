package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
data class FilterState(
    val namedOnly: Boolean = false,
    val customNamesOnly: Boolean = false,
    val watchedOnly: Boolean = false,
    val useFleetFilter: Boolean = false,
    val excludeSignatures: Boolean = false,
    val fleetIds: Set<String> = emptySet(),
    val includeSignatures: Boolean = false,
    val includeFleetIds: Set<String> = emptySet(),
    val showWifi: Boolean = true,
    val showBle: Boolean = true,
    val rssiMin: Int = -100,
    val nameQuery: String = "",
    val ouiQuery: String = "",
    val logic: FilterLogic = FilterLogic.AND,
    val movingWithYou: Boolean = false,
    val seenAtPlaces: Boolean = false,
    val hideNearOwner: Boolean = false,
    val hideAwayOwner: Boolean = false,
    val arrivalsOnly: Boolean = false,
    val hideFastPairAccountKey: Boolean = false,
    val useClassFilter: Boolean = false,
    val excludeClasses: Boolean = false,
    val classes: Set<@Serializable(with = SignatureClassSerializer::class) SignatureClass> = emptySet(),
    val hideMine: Boolean = false,
    val hideRandomizedBle: Boolean = false,
) {
    fun classIncludeActive(): Boolean = useClassFilter && !excludeClasses && classes.isNotEmpty()
    fun signatureIncludeActive(): Boolean = includeSignatures && includeFleetIds.isNotEmpty()
    /**
     * An include filter on classes or signatures counts as named-only even with namedOnly false.
     */
    fun namedOnlyImplied(): Boolean = classIncludeActive() || signatureIncludeActive()

    fun whoStaysOn(): Boolean =
        namedOnly || customNamesOnly || watchedOnly || hideMine ||
            hideFastPairAccountKey || hideRandomizedBle || hideNearOwner || hideAwayOwner

    // The two signature modes are mutually exclusive: show (includeSignatures) and
    // hide (excludeSignatures, only counted while show is off).
    // signaturesOn() = either of them.
    fun signatureShowOn(): Boolean = includeSignatures
    /**
     * A stored state may have both flags set. Show wins, so hide then reads as off.
     */
    fun signatureHideOn(): Boolean = excludeSignatures && !includeSignatures
    fun signaturesOn(): Boolean = signatureShowOn() || signatureHideOn()
    // ONE selection shared by both modes: switching modes CARRIES it from the mode
    // you're leaving to the mode you're entering. Returns the set of the active mode
    // (show flag wins over hide); with no mode on, the include set if it has any.
    fun selectedSignatureIds(): Set<String> =
        if (includeSignatures) includeFleetIds
        else if (excludeSignatures) fleetIds
        else includeFleetIds.ifEmpty { fleetIds }
    fun toggleSignatureShow(): FilterState {
        val ids = selectedSignatureIds()
        // Turning show on or off always clears hide. The selection stays in both sets even when
        // both modes end up off.
        return copy(excludeSignatures = false, fleetIds = ids, includeSignatures = !signatureShowOn(), includeFleetIds = ids)
    }
    fun toggleSignatureHide(): FilterState {
        val ids = selectedSignatureIds()
        // Hide always turns show off. If show was on, hide goes on, because hide only counts while
        // show is off.
        return copy(excludeSignatures = !signatureHideOn(), fleetIds = ids, includeSignatures = false, includeFleetIds = ids)
    }
    // Picking or unpicking a signature writes the updated selection into both sets;
    // picking one while no mode is on switches the show mode ON.
    fun toggleSignaturePick(id: String, on: Boolean): FilterState {
        // Unpicking never switches a mode on, and picking while hide is on keeps hide. Both sets
        // get the same selection so a later mode switch carries it over.
        val ids = selectedSignatureIds().toMutableSet().apply { if (on) add(id) else remove(id) }
        val show = signatureShowOn()
        val hide = signatureHideOn()
        val nowShow = on && !show && !hide  // first fresh pick defaults to show
        return copy(
            excludeSignatures = if (nowShow) false else hide,
            fleetIds = ids,
            includeSignatures = show || nowShow,
            includeFleetIds = ids,
        )
    }

    /**
     * Each test is against the defaults, so clearFine() makes this false. For example, rssiMin
     * -100 is no cutoff and AND is the default logic.
     */
    fun fineOn(): Boolean = rssiMin > -100 || nameQuery.isNotBlank() || ouiQuery.isNotBlank() || logic == FilterLogic.OR

    fun clearWhoStays(): FilterState = copy(
        namedOnly = false, customNamesOnly = false, watchedOnly = false,
        hideNearOwner = false, hideAwayOwner = false, hideFastPairAccountKey = false,
        hideMine = false, hideRandomizedBle = false,
    )
    fun clearClasses(): FilterState = copy(useClassFilter = false, excludeClasses = false, classes = emptySet())
    /**
     * Unlike the toggles, this also drops the selection from both sets.
     */
    fun clearSelectedSignatures(): FilterState = copy(excludeSignatures = false, fleetIds = emptySet(), includeSignatures = false, includeFleetIds = emptySet())
    fun clearFine(): FilterState = copy(rssiMin = -100, nameQuery = "", ouiQuery = "", logic = FilterLogic.AND)
}
