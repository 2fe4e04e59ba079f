package app.veltaza.ui

import app.veltaza.domain.Sighting

/**
 * Resolve the selected key into its live sighting. A null key resolves to no sighting.
 */
fun selectedSightingFor(key: String?, sightings: List<Sighting>): Pair<String?, Sighting?> =
    key to key?.let { k -> sightings.firstOrNull { it.key == k } }
