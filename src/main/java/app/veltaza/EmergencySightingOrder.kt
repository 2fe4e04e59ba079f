/*
 * Sorts sightings by signal strength, ascending; a sighting whose rssi is not measured is ranked
 * as Int.MIN_VALUE, so it sorts first.
 */
package app.veltaza

import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting

/** Orders sightings by signal strength; unmeasured ones sort first. */
class EmergencySightingOrder : Comparator<Sighting> {
	override fun compare(first: Sighting?, second: Sighting?): Int {
        // Both arguments must be non-null, because the casts below throw on null.
        val intMin: Int? = Int.MIN_VALUE
        return compareValues(
						if (Rssi.measured((first as Sighting).rssi)) first.rssi else intMin,
						if (Rssi.measured((second as Sighting).rssi)) second.rssi else intMin,
        )
	}
}
