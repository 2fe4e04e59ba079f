package app.veltaza.domain

import kotlinx.serialization.Serializable

/** The trusted nets, serialised under a "nets" key. */
@Serializable
data class TrustedBook(
    val nets: List<TrustedNet> = emptyList(),
)
