/*
 * Feeds SignatureCandidates.analyze LogRadio rows built by a helper and checks the families it
 * proposes and the counts in its report. Shared manufacturer data among unmatched radios makes a
 * family, while a common generic service does not.
 */
package app.veltaza.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class SignatureCandidatesTest {

    /**
     * Every field but MAC, name, randomization and manufacturer data is held fixed.
     */
    private fun radio(mac: String, name: String, randomized: Boolean = false, mfgId: Int? = null, mfgHex: String = "") = LogRadio(
        key = "ble:$mac", kind = RadioKind.BLE, mac = mac, name = name, hiddenSsid = false, vendor = null,
        randomized = randomized, rssi = -60, hits = 3, firstSeen = 1_000L, lastSeen = 2_000L, channel = 0, frequencyMhz = 0,
        manufacturerId = mfgId, manufacturerDataHex = mfgHex, serviceUuids = emptyList(), vendorIeOuis = emptyList(),
        capabilities = "", signatures = emptyList(), lat = null, lon = null,
    )

    @Test
    fun unmatchedRadiosSharingAnIdBecomeAFamilyAndTheRestAreCountedAsSkipped() {
        val known = Fleet(id = "known", rules = listOf(MatchRule(RuleKind.NAME_CONTAINS, "Known")))
        val report = SignatureCandidates.analyze(
            listOf(
                radio("D0:00:00:00:00:01", "Widget-01", randomized = true, mfgId = 0x0B0A, mfgHex = "01FF"),
                radio("D0:00:00:00:00:02", "Widget-02", randomized = true, mfgId = 0x0B0A, mfgHex = "0120"),
                radio("D0:00:00:00:00:03", "Known tag", mfgId = 0x0B0A, mfgHex = "01"),
                radio("D0:00:00:00:00:04", "", randomized = true),
                radio("00:1B:2C:00:00:05", "Bob's iPhone"),
                radio("00:1B:2C:00:00:06", "Lamp"),
            ),
            listOf(known),
        )
        val family = report.families.single()
        // The two widgets share company 0x0B0A, and their data 01FF and 0120 share the prefix 01,
        // which becomes the rule even though both are randomized.
        assertEquals(listOf(MatchRule(RuleKind.MANUFACTURER_DATA, companyId = 0x0B0A, dataPrefixHex = "01", radio = RadioKind.BLE)), family.rules)
        // The name comes from Widget-01 and Widget-02 without their numeric suffix.
        assertEquals("Widget", family.proposedName)
        assertEquals(listOf("Widget-01", "Widget-02"), family.examples)
        // Six radios with one matched by the known fleet's name rule leave five unmatched: two in
        // the family and one in each skip count.
        assertEquals(listOf(6, 5, 1, 1, 1), listOf(report.uniqueRadios, report.unmatchedRadios, report.skippedRandomized, report.skippedHouseLike, report.skippedOther))
    }

    @Test
    fun aGenericServiceSharedByUnrelatedRadiosMakesNoFamily() {
        val report = SignatureCandidates.analyze(
            listOf("D0:00:00:00:00:01", "D0:00:00:00:00:02").map { radio(it, "", randomized = true).copy(serviceUuids = listOf("0000180F-0000-1000-8000-00805F9B34FB")) },
            emptyList(),
        )
        assertEquals(emptyList<SignatureCandidate>(), report.families)
    }
}
