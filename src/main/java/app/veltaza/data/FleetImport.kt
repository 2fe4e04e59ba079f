package app.veltaza.data

import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SignaturePack
import app.veltaza.domain.StockCatalogUpdateResult

/** What an import of signature rows did: rows added and replaced, or why nothing was. */
data class FleetImport(val added: Int = 0, val updated: Int = 0, val error: String? = null) {
    fun summary(): String = LanguageText.text("ui.signatures.imported") + ": +$added, ~$updated"
}

/**
 * Adds the rows of [fleets] to the catalog: a row whose id is already there replaces it, the
 * rest are added. Nothing is deleted.
 */
fun ConfigStore.importFleets(fleets: List<Fleet>): FleetImport {
    if (fleets.isEmpty()) return FleetImport(error = LanguageText.text("ui.could.not.import.signatures"))
    var added = 0
    var updated = 0
    update { config ->
        val byId = fleets.associateBy { it.id }
        val kept = config.fleets.map { f -> byId[f.id]?.also { if (it != f) updated++ } ?: f }
        val known = config.fleets.map { it.id }.toSet()
        val fresh = fleets.filter { it.id !in known }.also { added = it.size }
        config.copy(fleets = kept + fresh)
    }
    return FleetImport(added, updated)
}

/**
 * Refreshes the stock rows from [pack]: a built-in row is replaced by the pack's row of the same
 * id, stock rows the phone lacks are added; the user's own rows stay as they are.
 */
fun ConfigStore.updateStock(pack: SignaturePack, skippedDecode: Int): StockCatalogUpdateResult {
    val stock = pack.fleets.map { it.copy(builtIn = true) }
    if (stock.isEmpty()) return StockCatalogUpdateResult(error = LanguageText.text("catalog.failed.empty"))
    var added = 0
    var updated = 0
    update { config ->
        val byId = stock.associateBy { it.id }
        val kept = config.fleets.map { f ->
            val row = byId[f.id]
            if (row != null && f.builtIn && row != f) row.also { updated++ } else f
        }
        val known = config.fleets.map { it.id }.toSet()
        val fresh = stock.filter { it.id !in known }.also { added = it.size }
        config.copy(fleets = kept + fresh)
    }
    return StockCatalogUpdateResult(
        alreadyLatest = added == 0 && updated == 0,
        added = added,
        updated = updated,
        catalogVersion = pack.catalogVersion,
        skippedDecode = skippedDecode,
    )
}
