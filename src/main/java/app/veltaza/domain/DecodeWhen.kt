package app.veltaza.domain

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/** A condition on payload bytes; [and] chains a further condition that must also hold. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class DecodeWhen(
    val offset: Int,
    val length: Int = 1,
    val op: DecodeWhenOp,
    val valueHex: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val and: DecodeWhen? = null,
)
