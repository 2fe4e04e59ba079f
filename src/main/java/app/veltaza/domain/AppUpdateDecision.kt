/*
 * Result of AppUpdate.decide: stay Quiet, or offer the Newer note.
 */
package app.veltaza.domain

sealed class AppUpdateDecision {
    data object Quiet : AppUpdateDecision()
    data class Newer(val note: AppUpdateNote) : AppUpdateDecision()
}
