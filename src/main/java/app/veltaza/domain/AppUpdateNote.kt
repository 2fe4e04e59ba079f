package app.veltaza.domain

/**
 * What the update note says the newest installable build is.
 *
 * versionCode is the only field compared against the installed build.
 */
data class AppUpdateNote(
    val versionCode: Int,
    /** The version as shown to the person, e.g. 1.2.3. */
    val versionName: String,
    /** What this release is, as the person reads it before installing. */
    val notes: String,
)
