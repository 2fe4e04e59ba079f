package app.veltaza.data

/**
 * Ids of the detection catalog's collapsed review-chunk rules ([collapsedChunkIds]) for a
 * membership test; a fresh install starts with them off, see defaultDisabledFactory.
 */
val COLLAPSED_CHUNK_RULE_IDS: Set<String> get() = collapsedChunkIds.toSet()
