package app.veltaza.domain

/**
 * The live outline's classes: every class in declaration order with the radios its signatures
 * match and those signatures that have radios, in catalog order, then the radios no signature
 * matches; with [hideEmpty], only the slices that hold radios. A radio matched in two classes is
 * in both.
 */
fun classSlices(devices: List<Sighting>, fleets: List<Fleet>, hideEmpty: Boolean): List<ClassSlice> {
    val known = fleets.associateBy { it.id }
    val classes = SignatureClass.entries.map { kind ->
        val signatures = fleets.filter { it.kind == kind }
            .map { f -> SignatureSlice(f.id, devices.filter { f.id in it.fleetIds }) }
            .filter { it.radios.isNotEmpty() }
        ClassSlice(kind, devices.filter { d -> d.fleetIds.any { known[it]?.kind == kind } }, signatures)
    }
    val unmatched = ClassSlice(null, devices.filter { d -> d.fleetIds.none { it in known } }, emptyList())
    return (classes + unmatched).filter { !hideEmpty || it.radios.isNotEmpty() }
}
