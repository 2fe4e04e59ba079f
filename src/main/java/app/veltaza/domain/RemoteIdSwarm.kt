package app.veltaza.domain

/**
 * True when there is no Remote ID, a fleet is given, and that fleet is one of
 * the non-empty set of quiet drone fleets.
 */
fun swarmQuietsFleetWatch(
    remoteId: String?,
    fleet: String?,
    quietDroneFleets: Set<String>,
): Boolean = quietDroneFleets.isNotEmpty() && remoteId == null && fleet != null && fleet in quietDroneFleets
