/*
 * Pairs a key with its first matching sighting; a null key gives null.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting

internal suspend fun pairWithSighting(
    key: String?,
    sightings: List<Sighting>,
): Pair<String?, Sighting?> = key to key?.let { k -> sightings.find { it.key == k } }
