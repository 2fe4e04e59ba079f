/*
 * Carries one drone distance alert: its broadcaster's identifier, the display text and a note
 * number.
 */
package app.veltaza.domain

data class DroneNearFire(
    val uasId: String,
    val title: String,
    val body: String,
    val noteId: Int,
)
