/*
 * Probes signatureIds one rule at a time against one fixed BLE sighting. It checks which field
 * each RuleKind reads, that disabled rules and rules for another radio never hit, and how matchAny
 * switches between any-rule and all-rules matching.
 */
package app.veltaza.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class SignatureRulesTest {

    private val widget = Sighting(
        "ble:widget", RadioKind.BLE, "00:1B:2C:33:44:55", "Widget-01", manufacturerId = 0x0B0A, manufacturerDataHex = "01FF",
        serviceUuids = listOf("0000feaa-0000-1000-8000-00805f9b34fb"),
    )

    /**
     * Wraps the rules in a one-fleet catalog and answers whether signatureIds returned any id; any
     * becomes the fleet's matchAny.
     */
    private fun hits(vararg rules: MatchRule, any: Boolean = true) =
        signatureIds(widget, listOf(Fleet(id = "f", rules = rules.toList(), matchAny = any))).isNotEmpty()

    @Test
    fun eachRuleKindJudgesItsOwnField() {
        // The MAC starts 00:1B:2C. The expected results show the OUI compared regardless of case
        // and of dash or colon separators, while a two-byte prefix is refused.
        assertEquals(true, hits(MatchRule(RuleKind.OUI, "00-1b-2c")))
        assertEquals(false, hits(MatchRule(RuleKind.OUI, "00:1B")))
        assertEquals(true, hits(MatchRule(RuleKind.NAME_CONTAINS, "widget")))
        // The glob must cover the whole name: Widget-?? fits Widget-01, bare Widget does not.
        assertEquals(true, hits(MatchRule(RuleKind.NAME_GLOB, "Widget-??")))
        assertEquals(false, hits(MatchRule(RuleKind.NAME_GLOB, "Widget")))
        assertEquals(true, hits(MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 0x0B0A, dataPrefixHex = "01")))
        assertEquals(false, hits(MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 0x0B0A, dataPrefixHex = "02")))
        // The short form FEAA is expected to match the full base-UUID string in serviceUuids.
        assertEquals(true, hits(MatchRule(RuleKind.SERVICE_UUID, "FEAA")))
    }

    @Test
    fun disabledAndOtherRadioRulesNeverHitAndAllMustHitWithoutMatchAny() {
        assertEquals(false, hits(MatchRule(RuleKind.NAME_CONTAINS, "widget", enabled = false)))
        assertEquals(false, hits(MatchRule(RuleKind.NAME_CONTAINS, "widget", radio = RadioKind.WIFI)))
        val either = arrayOf(MatchRule(RuleKind.NAME_CONTAINS, "widget"), MatchRule(RuleKind.OUI, "AABBCC"))
        assertEquals(true, hits(*either))
        // Only the name rule holds, since AABBCC is not the sighting's OUI, so all-rules mode
        // fails.
        assertEquals(false, hits(*either, any = false))
    }
}
