package app.veltaza.domain

import kotlinx.serialization.Serializable

/** How the signature list is ordered: by name, or grouped by class. */
@Serializable
enum class SignatureListSort {
    NAME,
    CLASS,
}
