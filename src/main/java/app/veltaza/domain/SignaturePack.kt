package app.veltaza.domain

import kotlinx.serialization.Serializable

/** A signature catalog as a file: a format marker, the catalog version it was written at, and its fleets. */
@Serializable
data class SignaturePack(
    val format: String = SignatureExchange.FORMAT,
    val catalogVersion: Int = 0,
    val fleets: List<Fleet> = emptyList(),
)
