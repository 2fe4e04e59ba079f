package app.veltaza.domain

/**
 * One class of the By class view: the live radios that a signature of [kind] matches, and those
 * signatures that have radios, in catalog order. [kind] null holds the radios no signature
 * matches; a radio matched in two classes is in both.
 */
data class ClassSlice(
    val kind: SignatureClass?,
    val signatures: List<SignatureSlice>,
    val radios: List<Sighting>,
) {
    /** Stable across scans, so an open class stays open. */
    val id: String get() = kind?.name ?: "unmatched"

    fun label(): String = kind?.label() ?: LanguageText.text("ui.unmatched.label")

    companion object {
        /**
         * Every class in declaration order, then the unmatched radios; with [hideEmpty], only the
         * slices that hold radios.
         */
        fun of(devices: List<Sighting>, fleets: List<Fleet>, hideEmpty: Boolean): List<ClassSlice> {
            val known = fleets.associateBy { it.id }
            val classes = SignatureClass.entries.map { kind ->
                val sigs = fleets.filter { it.kind == kind }
                    .map { f -> SignatureSlice(f.id, devices.filter { f.id in it.fleetIds }) }
                    .filter { it.radios.isNotEmpty() }
                ClassSlice(kind, sigs, devices.filter { d -> d.fleetIds.any { known[it]?.kind == kind } })
            }
            val unmatched = ClassSlice(null, emptyList(), devices.filter { d -> d.fleetIds.none { it in known } })
            return (classes + unmatched).filter { !hideEmpty || it.radios.isNotEmpty() }
        }
    }
}
