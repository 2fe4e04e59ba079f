/*
 * Reports a stock catalog update's outcome: added, updated and skipped-decode counts, catalog
 * version, or an error.
 */
package app.veltaza.domain

data class StockCatalogUpdateResult(
    val alreadyLatest: Boolean = false,
    val added: Int = 0,
    val updated: Int = 0,
    val catalogVersion: Int = 0,
    val skippedDecode: Int = 0,
    val error: String? = null,
)
