/*
 * Pins where a hunt starts. A primary fix wins with accuracy 8 whatever the phone reports.
 * Otherwise the phone fix counts only while fresh and with a known accuracy.
 */
package app.veltaza

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HuntStartFixTest {

    @Test
    fun primaryFixWinsAtFixedAccuracyThenACurrentPhoneFix() {
        val primary = 1.0 to 2.0
        val phone = 3.0 to 4.0
        assertEquals(Triple(1.0, 2.0, 8f), huntStartFix(primary, phone, 100_000, 3f, 100_000))
        assertEquals(Triple(3.0, 4.0, 3f), huntStartFix(null, phone, 70_000, 3f, 100_000))
    }

    @Test
    fun stalePhoneFixOrUnknownAccuracyGivesNoAnchor() {
        val phone = 3.0 to 4.0
        // With the last argument at 100_000, 70_000 passes and 69_999 fails, so the window ends
        // 30_000 behind it.
        assertNull(huntStartFix(null, phone, 69_999, 3f, 100_000))
        assertNull(huntStartFix(null, phone, 105_001, 3f, 100_000))
        assertNull(huntStartFix(null, phone, 100_000, Float.NaN, 100_000))
    }
}
