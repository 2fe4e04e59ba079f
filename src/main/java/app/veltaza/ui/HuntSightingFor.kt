package app.veltaza.ui

import app.veltaza.domain.Sighting

/**
 * Resolve the hunted device's live sighting by its key.
 */
fun huntSightingFor(sightings: List<Sighting>, key: String?): Pair<String?, Sighting?> =
    key to sightings.firstOrNull { it.key == key }
