/*
 * Supplies the English text for the HomeKit message keys, tagging each as body prose or a short
 * control label. Homekit.name and HomekitFacts fetch these keys through LanguageText.text, so a
 * key renamed here must change at those call sites too.
 */
package app.veltaza.domain

object HomekitLines {
    /**
     * Keys are kept alphabetical. hk.category.n covers categories that Homekit.name does not list:
     * for category 18 it passes n as "18" to fill {n}.
     */
    val all: List<EnglishLine> = listOf(
        en("explain.hk.unpaired", "A HomeKit {category} is advertising as not paired.", LanguageSlot.BODY),
        en("hk.category", "HomeKit category", LanguageSlot.CONTROL),
        en("hk.category.n", "category {n}", LanguageSlot.CONTROL),
        en("hk.chip", "{category}, not paired", LanguageSlot.CONTROL),
        en("hk.config", "HomeKit configuration number", LanguageSlot.CONTROL),
        en("hk.deviceid", "HomeKit device ID", LanguageSlot.CONTROL),
        en("hk.note", "Broadcast by the accessory. The category is its own claim. Not paired means it is accepting a Home app setup, not that it is unowned in law.", LanguageSlot.BODY),
        en("hk.paired", "HomeKit pairing", LanguageSlot.CONTROL),
        en("hk.paired.no", "Not paired", LanguageSlot.CONTROL),
        en("hk.paired.yes", "Paired", LanguageSlot.CONTROL),
        en("hk.setup", "Setup hash present", LanguageSlot.CONTROL),
        en("hk.state", "HomeKit state number", LanguageSlot.CONTROL),
        en("hk.version", "HomeKit version", LanguageSlot.CONTROL),
    )
}
