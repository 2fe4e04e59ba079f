package app.veltaza.domain

/**
 * The stock filter presets: what a fresh install lists on the filters screen and what "Restore
 * default signatures & presets" brings back. "Moving with you" is the one the scan status points
 * to for testing BLE; it is the state the Moving topic switches on (BLE only).
 */
fun stockPresets(): List<FilterPreset> = listOf(
    FilterPreset(
        id = "stock-moving",
        name = LanguageText.text("ui.moving.label"),
        filter = FilterState(showWifi = false, movingWithYou = true),
    ),
)

/** The ids of the stock presets; deleting one of them is worded as removing it from the list. */
val BuiltInPresetIds: Set<String> get() = stockPresets().mapTo(HashSet()) { it.id }
