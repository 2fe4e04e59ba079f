/*
 * Lists the sort orders; @Serializable lets kotlinx.serialization encode them.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ListSort {
    STRENGTH, NEWEST, NEWEST_ALERT, FIRST_SEEN, ARRIVAL, NAME, SIGNATURES, LONGEST
}
