package app.veltaza.domain

import kotlinx.serialization.Serializable

/** One property of a decoded payload: [length] bytes from [offset], shown under [label]. */
@Serializable
data class DecodeField(
    val id: String,
    val label: String,
    val offset: Int,
    val length: Int = 1,
)
