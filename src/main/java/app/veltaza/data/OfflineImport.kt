/*
 * Result of an offline map import, which callers can match exhaustively as Kept or Refused.
 */
package app.veltaza.data

import app.veltaza.domain.OfflineMapRefusal

/** Outcome of importing an offline map: kept with its entry, or refused with a reason. */
sealed class OfflineImport {
    data class Kept(val entry: OfflineMapEntry) : OfflineImport()
    data class Refused(val reason: OfflineMapRefusal) : OfflineImport()
}
