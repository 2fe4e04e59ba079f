/*
 * Upgrades a stored fleet list to a newer catalog version. Each catalogNNNMigrate adds the stock
 * fleets listed for its version, and some also move selected built-in rows to the current stock.
 * New rows come only from the stock map, keyed by id. A row is added only when no row with that id
 * already exists. A rule or notes value is replaced only while it still matches the previous
 * stock, so values the user changed survive. The functions share no state and return either the
 * input list as it is or a new list.
 */
package app.veltaza.data

import app.veltaza.domain.Fleet

// Adds the stock fleets new in v145, then moves untouched JLab rows to the current stock and drops a
// ScentAir row whose rules are still the previous stock ones.
fun catalog145Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    // Declared as var because the add step and then the per-row step each replace the list.
    var out = fleets
    val existing = out.map { it.id }.toSet()
    // Ids missing from the stock map are dropped by mapNotNull. Ids already present are skipped,
    // so an existing row is never duplicated or overwritten.
    val adds = ADDED_IN_V145.mapNotNull { stock[it] }.filter { it.id !in existing }
    // The list is sorted only when something was added. The sort uses lowercase names, so "beta"
    // falls between "Alpha" and "Gamma". sortedBy is stable, so rows with equal names keep their
    // earlier order.
    if (adds.isNotEmpty()) out = (out + adds).sortedBy { it.name.lowercase() }
    out = out.mapNotNull { f ->
        if (!f.builtIn) return@mapNotNull f
        // seed is null when the stock no longer has this id. The rule and notes updates then do
        // nothing, but the removal check below runs without a seed.
        val seed = stock[f.id]
        var keep = f
        // A JLab row whose rules are still the previous stock ones adopts the current stock rules.
        if (seed != null && f.id == "fleet-jlab" &&
            rulesStillPrevious(f.rules, JLAB_RULES_BEFORE_V145, seed.rules)) {
            // Every check reads the untouched row f rather than keep, and each copy changes a
            // different field, so the order of the checks does not change the result.
            keep = keep.copy(rules = seed.rules)
        }
        // A ScentAir row whose rules are still the previous stock ones is removed.
        if (f.id == "fleet-scentair" &&
            rulesStillPrevious(f.rules, SCENTAIR_RULES_BEFORE_V145, emptyList())) {
            // The current rules passed here are an empty list. Returning null makes mapNotNull
            // drop the row, which also skips the notes check below.
            return@mapNotNull null
        }
        // A JLab row that still carries the previous stock notes takes the current ones.
        if (seed != null && f.id == "fleet-jlab" &&
            f.notes == "JLab earbuds. The company id is JLab's. A model can leave the JLab name off. A Bluetooth name that contains JLab is this row.") {
            // Notes are compared for exact equality, so any edit, even one character, keeps the
            // user's text.
            keep = keep.copy(notes = seed.notes)
        }
        return@mapNotNull keep
    }
    return out
}

/**
 * This migration and the next two only add stock rows. A second run adds nothing, because the
 * added ids are then present.
 */
fun catalog146Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V146.mapNotNull { stock[it] }.filter { it.id !in existing }
    // The caller's own list instance comes back when there is nothing to add.
    if (adds.isEmpty()) return fleets
    return (fleets + adds).sortedBy { it.name.lowercase() }
}

fun catalog147Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V147.mapNotNull { stock[it] }.filter { it.id !in existing }
    if (adds.isEmpty()) return fleets
    return (fleets + adds).sortedBy { it.name.lowercase() }
}

fun catalog148Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V148.mapNotNull { stock[it] }.filter { it.id !in existing }
    if (adds.isEmpty()) return fleets
    return (fleets + adds).sortedBy { it.name.lowercase() }
}

fun catalog149Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V149.mapNotNull { stock[it] }.filter { it.id !in existing }
    // Without additions, the existing order is kept as it is.
    val base = if (adds.isEmpty()) fleets
        else (fleets + adds).sortedBy { it.name.lowercase() }
    return base.map { f ->
        if (!f.builtIn) return@map f
        // Unlike the v145 step, a built-in row the stock no longer has is returned unchanged.
        val seed = stock[f.id] ?: return@map f
        var keep = f
        // A GoPro decode still keyed to the previous company id takes the stock decode.
        val dec = f.decode
        // Only that exact company id triggers the swap. A null decode, or one with any other
        // company id, is kept even if it differs from the stock.
        if (f.id == "fleet-gopro" && dec != null && dec.companyId == 0xF202) {
            keep = keep.copy(decode = seed.decode)
        }
        if (f.id == "fleet-gopro" &&
            rulesStillPrevious(f.rules, GOPRO_RULES_BEFORE_V149, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        if (f.id == "fleet-gopro" &&
            f.notes == "GoPro action camera. Decoded fields can show whether it is awake, in Wi-Fi AP mode, or pairing. A Polar strap that also advertises a GoPro heart-rate service stays on Polar.") {
            keep = keep.copy(notes = seed.notes)
        }
        // Kontakt rules and notes still at the previous stock values move to the current stock.
        if (f.id == "fleet-kontakt" &&
            rulesStillPrevious(f.rules, KONTAKT_RULES_BEFORE_V149, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        if (f.id == "fleet-kontakt" &&
            f.notes == "Store or venue location beacon. Decoded fields can show battery, TX, and whether it is moving.") {
            keep = keep.copy(notes = seed.notes)
        }
        return@map keep
    }
}

fun catalog150Migrate(fleets: List<Fleet>, stock: Map<String, Fleet>): List<Fleet> {
    val existing = fleets.map { it.id }.toSet()
    val adds = ADDED_IN_V150.mapNotNull { stock[it] }.filter { it.id !in existing }
    val base = if (adds.isEmpty()) fleets
        else (fleets + adds).sortedBy { it.name.lowercase() }
    return base.map { f ->
        if (!f.builtIn) return@map f
        val seed = stock[f.id] ?: return@map f
        var keep = f
        // A TPMS decode still keyed to the previous company id takes the stock decode.
        val dec = f.decode
        // As in v149, only a decode with company id 1 is replaced. A null decode here is left
        // alone.
        if (f.id == "fleet-tpms-ble" && dec != null && dec.companyId == 1) {
            keep = keep.copy(decode = seed.decode)
        }
        if (f.id == "fleet-tpms-ble" &&
            rulesStillPrevious(f.rules, TPMS_RULES_BEFORE_V150, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        if (f.id == "fleet-tpms-ble" &&
            f.notes == "Aftermarket BLE valve-cap tire sensor (TPMS1 / FBB0 family). Decoded fields can show wheel, pressure, temperature, battery, and alarm. Pattern match, not that vehicle.") {
            keep = keep.copy(notes = seed.notes)
        }
        if (f.id == "fleet-victron" &&
            f.notes == "Victron solar controller, shunt, or GX monitor, common on an RV or a boat. The company id is Victron's, the Bluetooth name starts with SmartSolar, SmartShunt, or Cerbo GX, or the Wi-Fi name starts with venus-HQ.") {
            keep = keep.copy(notes = seed.notes)
        }
        if (f.id == "fleet-victron" &&
            rulesStillPrevious(f.rules, VICTRON_RULES_BEFORE_V150, seed.rules)) {
            keep = keep.copy(rules = seed.rules)
        }
        // An EcoFlow row without a decode takes the stock one.
        if (f.id == "fleet-ecoflow") {
            // An existing decode is never replaced here. If the stock also has no decode, the
            // value stays null.
            if (f.decode == null) keep = keep.copy(decode = seed.decode)
            if (rulesStillPrevious(f.rules, ECOFLOW_RULES_BEFORE_V150, seed.rules)) {
                keep = keep.copy(rules = seed.rules)
            }
            if (f.notes == "EcoFlow power station. The Bluetooth name starts with EF-R3.") {
                keep = keep.copy(notes = seed.notes)
            }
        }
        return@map keep
    }
}
