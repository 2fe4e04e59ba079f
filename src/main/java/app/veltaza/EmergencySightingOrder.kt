/*
 * Sorts sightings by signal strength, ascending; a sighting whose rssi is not measured is ranked
 * as Int.MIN_VALUE, so it sorts first.
 */
package app.veltaza

import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting

/** Orders sightings by signal strength; unmeasured ones sort first. */
class EmergencySightingOrder : Comparator<Sighting> {
	override fun compare(first: Sighting, second: Sighting): Int {
        return compareValues(
						if (Rssi.measured(first.rssi)) first.rssi else Int.MIN_VALUE,
						if (Rssi.measured(second.rssi)) second.rssi else Int.MIN_VALUE,
        )
	}
}
