package app.veltaza.domain

/** What kind of update prompt is on screen right now. */
sealed class AppUpdatePrompt {
    data object Checking : AppUpdatePrompt()
    /**
     * Only Current and Offer carry data; every other state is a singleton object with no fields.
     */
    data class Current(val versionName: String) : AppUpdatePrompt()
    data object Allow : AppUpdatePrompt()
    data class Offer(val note: AppUpdateNote) : AppUpdatePrompt()
    data object Unreachable : AppUpdatePrompt()
    data object Downloading : AppUpdatePrompt()
    data object Failed : AppUpdatePrompt()
}
