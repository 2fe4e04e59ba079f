package app.veltaza.domain

/**
 * Private to this file, so nothing outside it can use this type.
 */
private data class SpokenKind(val order: Int, val brand: String)
