package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * One collection span of a collector on a device.
 *
 * - [endAt] defaults to `0` when the span has no end time.
 * - [reason] defaults to an empty string.
 */
@Serializable
public data class CollectionSpan(
    val collector: String,
    val state: String,
    val reason: String = "",
    val startAt: Long,
    val endAt: Long = 0L,
)
