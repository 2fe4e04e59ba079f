/*
 * Lists the operators a DecodeWhen condition can use, serialized under short lowercase names.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
enum class DecodeWhenOp {
    @SerialName("eq") EQ,
    @SerialName("neq") NEQ,
    @SerialName("mask") MASK,
    @SerialName("nmask") NMASK,
    @SerialName("len") LEN,
}
