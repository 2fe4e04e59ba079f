package app.veltaza.ui

import app.veltaza.domain.Sighting

/** Pairs a sighting (or null when absent) to the requested key. */
internal suspend fun pairWithSightingByKey(
    sightings: List<Sighting>,
    key: String?,
): Pair<String?, Sighting?> = key to sightings.firstOrNull { it.key == key }
