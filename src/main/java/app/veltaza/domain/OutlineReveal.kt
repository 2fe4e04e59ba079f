package app.veltaza.domain

/**
 * Which outline catalog rows are revealed, by class id and by signature key.
 */
data class OutlineReveal(val classIds: Set<String>, val sigKeys: Set<String>)
