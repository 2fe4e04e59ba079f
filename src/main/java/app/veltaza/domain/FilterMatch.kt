package app.veltaza.domain

/**
 * Whether the live list keeps [s] under this filter, [fleets] giving the classes of the signatures
 * it matches. The radio choice, "keep signature matches only" (also implied by a show-only class or
 * signature selection), hiding randomized Bluetooth and the signature selection each hold on their
 * own. The fine match (signal floor, name or MAC, vendor) and the class selection are joined by
 * [FilterState.logic]: AND keeps a radio that passes every test in use, OR one that passes any.
 */
fun FilterState.keeps(s: Sighting, fleets: List<Fleet>): Boolean {
    if (if (s.kind == RadioKind.WIFI) !showWifi else !showBle) return false
    if ((namedOnly || namedOnlyImplied()) && s.fleetIds.isEmpty()) return false
    if (hideRandomizedBle && s.kind == RadioKind.BLE && s.randomized) return false
    if (signatureIncludeActive() && s.fleetIds.none { it in includeFleetIds }) return false
    if (signatureHideOn() && s.fleetIds.any { it in fleetIds }) return false
    val tests = buildList {
        if (rssiMin > -100) add(Rssi.measured(s.rssi) && s.rssi >= rssiMin)
        nameQuery.trim().takeIf { it.isNotEmpty() }?.let { q ->
            add(s.name.contains(q, ignoreCase = true) || hexOnly(q).let { it.isNotEmpty() && hexOnly(s.mac).contains(it) })
        }
        ouiQuery.trim().takeIf { it.isNotEmpty() }?.let { q ->
            add(s.vendor.orEmpty().contains(q, ignoreCase = true) || hexOnly(q).let { it.isNotEmpty() && hexOnly(s.mac).startsWith(it) })
        }
        if (useClassFilter && classes.isNotEmpty()) {
            val hit = fleets.any { it.id in s.fleetIds && it.kind.folded() in classes }
            add(if (excludeClasses) !hit else hit)
        }
    }
    return tests.isEmpty() || if (logic == FilterLogic.OR) tests.any { it } else tests.all { it }
}
