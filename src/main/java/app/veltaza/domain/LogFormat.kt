package app.veltaza.domain

import kotlinx.serialization.Serializable

/** Format of the log. */
@Serializable
enum class LogFormat { CSV, JSON }
