/*
 * Exercises SitDiff, which compares the radio lists of two saved sits, and the tail check in
 * DebriefReport. Sides A and B share exactly one radio, so only, both, where and the document
 * sections can be checked against known sets. The tests also cover which saved sit counts as the
 * current one and which second sits are offered. The last test covers the TAIL, WITH_YOU and
 * PASS_BY verdicts for radios heard along a short walk.
 */
package app.veltaza.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SitDiffTest {
    /**
     * Builds a Radio keyed like "ble:AA:00:00:00:00:01". named gives it the name N-<mac>, extra
     * goes in as the sixth positional field, and fleets become fleetNames.
     */
    private fun radio(mac: String, kind: RadioKind = RadioKind.BLE, named: Boolean = false, extra: Int = 0, fleets: List<String> = emptyList()) =
        SitDiff.Radio("${kind.name.lowercase()}:$mac", mac, kind, if (named) "N-$mac" else "", named, extra, fleetNames = fleets)

    private val shared = radio("AA:00:00:00:00:01")
    private val a = SitDiff.Side("A", 0, 1, listOf(shared, radio("AA:00:00:00:00:03"), radio("AA:00:00:00:00:02", named = true), radio("AA:00:00:00:00:04", extra = 1)))
    private val b = SitDiff.Side("B", 2, 3, listOf(shared, radio("BB:00:00:00:00:01", RadioKind.WIFI)))

    @Test
    fun radiosOnlyInOneSitListMostAttentionThenNamedThenKindThenMac() {
        // Of A's three radios absent from B, the one with extra = 1 leads, the named one is next
        // and the plain one is last.
        assertEquals(listOf("AA:00:00:00:00:04", "AA:00:00:00:00:02", "AA:00:00:00:00:03"), SitDiff.only(a, b).map { it.mac })
        assertEquals(listOf("BB:00:00:00:00:01"), SitDiff.only(b, a).map { it.mac })
        assertEquals(listOf(shared.key), SitDiff.both(a, b).map { it.second.key })
        assertEquals(SitDiff.BOTH, SitDiff.where(a, b, shared.key))
        // The wifi: prefix must match because radio() builds keys from kind.name.lowercase().
        assertEquals(SitDiff.ONLY_SECOND, SitDiff.markedMineSectionWhere(a, b, "wifi:BB:00:00:00:00:01"))
    }

    @Test
    fun uniqueOnlyKeepsInBothOnlyNamedAttentionOrRangeRadiosAndCountsTheRest() {
        // ranged carries the fleet name passed as the range set to document(), so it stays in the
        // both section even when uniqueOnly drops the plain shared radio.
        val ranged = radio("CC:00:00:00:00:01", fleets = listOf("Range tag"))
        val x = a.copy(radios = a.radios + ranged)
        val y = b.copy(radios = b.radios + ranged)
        val all = SitDiff.document(x, y, setOf("Range tag"), uniqueOnly = false).sections.first { it.title == LanguageText.text("ui.both.label") }
        val unique = SitDiff.document(x, y, setOf("Range tag"), uniqueOnly = true).sections.first { it.title == LanguageText.text("ui.both.label") }
        assertTrue(all.body.contains(shared.mac) && all.body.contains(ranged.mac))
        assertTrue(!unique.body.contains(shared.mac) && unique.body.contains(ranged.mac))
        // The dropped shared radio is counted in the section's after text, which is expected to
        // begin with +1.
        assertTrue(unique.after.startsWith("+1"))
    }

    @Test
    fun theSecondSitIsAnotherSavedSitNewestFirst() {
        // Closed sits are listed newest first with start and end times; the open sit has no end.
        val closed = listOf(SitSummary("s3", "C", 300, 400), SitSummary("s2", "B", 200, 250), SitSummary("s1", "A", 100, 150))
        val open = SitSummary("s4", "D", 500)
        // An open sit overrides the selected id; with neither present there is no current id.
        assertEquals("s4", SitDiff.thisSavedId(open, "s2"))
        assertEquals("s2", SitDiff.thisSavedId(null, "s2"))
        assertNull(SitDiff.thisSavedId(null, null))
        // The current sit s2 is left out and the newest-first order is kept.
        assertEquals(listOf("s3", "s1"), SitDiff.secondSitChoices(closed, "s2").map { it.id })
        // With s3 current the default is s2, the newest remaining sit; with only s3 saved, nothing
        // is left to pick.
        assertEquals("s2", SitDiff.defaultSecondSitId(closed, "s3"))
        assertNull(SitDiff.defaultSecondSitId(closed.take(1), "s3"))
    }

    @Test
    fun aRadioLoudAcrossThePathIsATailOnlyWhenHeardFirstAfterTheWindowOpened() {
        // The window is ten minutes from time zero. The path has five fixes one minute apart, each
        // 0.001 degrees further north.
        val window = DebriefWindow(0, 10 * 60_000L, "Walk")
        val path = (0..4).map { GpsSample(it * 60_000L, 37.0 + it * 0.001, -122.0) }
        // Every walker is heard at every fix with the same RSSI, so the walkers differ only in
        // firstSeen and loudness.
        fun walker(key: String, firstSeen: Long, rssi: Int) = Sighting(
            key = key, kind = RadioKind.BLE, mac = key, firstSeen = firstSeen, lastSeen = 5 * 60_000L, rssiMax = rssi,
            gpsTrail = path.map { it.copy(rssi = rssi) },
        )
        val hits = DebriefReport.follows(
            listOf(walker("late", 60_000L, -60), walker("early", 0L, -60), walker("quiet", 60_000L, -90)), path, window, emptyMap(), emptySet(),
        )
        // late first appears a minute after the window opens and stays at -60, so it is a TAIL.
        // early is already there at zero, so WITH_YOU. quiet at -90 is a PASS_BY.
        assertEquals(
            listOf("late" to DebriefReport.Verdict.TAIL, "early" to DebriefReport.Verdict.WITH_YOU, "quiet" to DebriefReport.Verdict.PASS_BY),
            hits.map { it.key to it.verdict },
        )
        // A walk shorter than the test's floor leaves no verdicts, and the takeaway says so.
        assertEquals(emptyList<Any>(), DebriefReport.follows(listOf(walker("late", 60_000L, -60)), path.take(1), window, emptyMap(), emptySet()))
        // The 10.0 argument shows up in the no-verdict takeaway as "10 m".
        assertTrue(DebriefReport.takeaway(emptyList(), 10.0).contains("10 m"))
    }
}
