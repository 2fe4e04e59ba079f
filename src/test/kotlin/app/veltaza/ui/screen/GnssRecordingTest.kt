/*
 * Feeds the shadow LocationManager one second at a time, calibrates the phone, turns on the
 * interference check and raw recording, then marks a GNSS hit and checks the recording that
 * follows it. second() sends a status for six satellites plus one fix stamped from the clock
 * field, then advances the main looper one second, so the app sees a steady stream of fixes. The
 * hit is made by setting the app's gnssReading to a notice and clearing it after three seconds.
 * The test waits for exactly one recording, checks that it holds the fed fix, then follows the
 * share chooser to the file's URI.
 */
package app.veltaza.ui.screen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import app.veltaza.VeltazaApp
import app.veltaza.domain.GnssCalGrade
import app.veltaza.domain.GnssNotice
import app.veltaza.radio.GnssReading
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J36: the phone is calibrated from fed satellite reports and fixes, the interference check and
 * the raw recording are switched on, and fixes fed around a GNSS hit make a recording that is
 * shared as a file.
 */
@RunWith(RobolectricTestRunner::class)
class GnssRecordingTest {

    /**
     * The app and the location shadow are shared by second() and the test, so all fed data reaches
     * the same app instance.
     */
    private val app = RuntimeEnvironment.getApplication() as VeltazaApp
    private val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * Moves forward 1,000 ms on each second() call, so the fixes carry times one second apart.
     */
    private var clock = System.currentTimeMillis()

    /** One second of a phone held still outside: six satellites heard well and a fix. */
    private fun second() {
        clock += 1_000L
        val status = GnssStatus.Builder()
        (1..6).forEach { status.addSatellite(GnssStatus.CONSTELLATION_GPS, it, 40f, 45f, it * 60f, true, true, true, false, 0f, false, 0f) }
        location.simulateGnssStatus(status.build())
        location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 37.7749
            longitude = -122.4194
            accuracy = 4f
            speed = 0f
            time = clock
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Runs whatever the looper has scheduled as if one second had passed. Without this, the
        // listeners would not see each feed in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aCalibratedPhoneRecordsRawGnssAroundAHitAndSharesIt() {
        // Grants every permission in the app's manifest request list, so the location and GNSS
        // listeners can register.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!)
        val settings = SettingsDriver().open("GNSS interference monitoring")
        settings.tap("Calibrate this phone")
        // Feeds 61 one-second samples, after which the stored profile must be graded GOOD.
        repeat(61) { second() }
        // Lets the UI take in the new profile before the grade is read.
        settings.screen.settle()
        assertEquals(GnssCalGrade.GOOD, app.gnssProfiles.profile.value?.grade)

        // toggle returns the driver, so both switches are flipped on the same open topic.
        settings.toggle("GNSS interference check").toggle("Record raw GNSS during interference")
        assertTrue(app.config.settings.gnssMonitor && app.config.settings.gnssRawLog)

        // A reading whose notice has showDialog set marks the hit. Three seconds of fixes follow,
        // and then a default reading clears it.
        app.gnssReading.value = GnssReading(notice = GnssNotice(showDialog = true, title = "", body = "", line = ""))
        repeat(3) { second() }
        app.gnssReading.value = GnssReading()
        // Feeds 32 more seconds after the hit clears. The wait then needs exactly one recording in
        // the list.
        repeat(32) { second() }
        settings.waitFor { app.gnssRaw.recordings.value.size == 1 }
        val recording = app.gnssRaw.recordings.value.single()
        // The file must hold a Fix row with the fed provider and coordinates, checked as text.
        assertTrue(app.gnssRaw.file(recording.name)!!.readText().contains("Fix,gps,37.7749,-122.4194"))

        settings.tap("Share last recording")
        // The share goes through a chooser: the started activity's EXTRA_INTENT carries the
        // ACTION_SEND intent.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        val uri = shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URI must end with the recording's own name, which ties the shared file to
        // this recording.
        assertTrue(uri.toString().endsWith(recording.name))
    }
}
