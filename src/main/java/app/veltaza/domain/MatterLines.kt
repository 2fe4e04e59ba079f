/*
 * Lists the English catalogue entries for every LanguageText key that MatterFacts uses, along with
 * the explain and chip entries. Each entry pairs a key with its text and a slot.
 */
package app.veltaza.domain

/** Catalogue lines for Matter advertisements. */
object MatterLines {
    /**
     * Names in braces must match the map keys that MatterFacts.headline passes in.
     * "matter.other.one" has no {n} because its count is fixed at one.
     */
    val all: List<EnglishLine> = listOf(
                en("explain.matter.setup", "A Matter device is advertising as commissionable.", LanguageSlot.BODY),
                en("matter.chip", "Matter setup", LanguageSlot.CONTROL),
                en("matter.commissionable", "Commissionable (setup)", LanguageSlot.CONTROL),
                en("matter.discriminator", "Discriminator", LanguageSlot.CONTROL),
                en("matter.flags.additional", "Additional data present", LanguageSlot.CONTROL),
                en("matter.flags.extended", "Extended announcement", LanguageSlot.CONTROL),
                en("matter.mode", "Matter", LanguageSlot.CONTROL),
                en(
                    "matter.note",
                    "Broadcast while the device is offering Matter setup over Bluetooth. The vendor and product IDs are the device's own claim.",
                    LanguageSlot.BODY,
                ),
                en("matter.other", "Matter BLE, opcode 0x{opcode}, {n} bytes", LanguageSlot.BODY),
                en("matter.other.one", "Matter BLE, opcode 0x{opcode}, 1 byte", LanguageSlot.BODY),
                en("matter.product", "Matter product ID", LanguageSlot.CONTROL),
                en("matter.ranging", "Matter proximity ranging", LanguageSlot.CONTROL),
                en("matter.vendor", "Matter vendor ID", LanguageSlot.CONTROL),
    )
}
