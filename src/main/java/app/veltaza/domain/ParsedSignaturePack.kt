package app.veltaza.domain

/** A decoded signature pack plus facts about its import. */
data class ParsedSignaturePack(
    val pack: SignaturePack,
    val skippedDecode: Int = 0,
    val newer: Boolean = false,
)
