/*
 * Exercises alerts raised from the app object: a radio marked quiet that stops being heard, the
 * first watched hearing on a fresh install, and the Test alert button. Results are read from
 * Robolectric shadows. Broadcasts with action app.veltaza.ALERT make up the feed, and the last
 * TextToSpeech instance gives the spoken text. The notification manager and the tone generator
 * shadows record the rest. The quiet test grants permissions, enables the adapter and starts
 * ScanService before it moves the clock.
 */
package app.veltaza.ui

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.WatchTarget
import app.veltaza.hearBle
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import app.veltaza.ui.screen.SettingsDriver
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToneGenerator

/** The watchlist's other alerts from the app's start: a marked radio going quiet, the feed on a fresh install, the Test alert button. */
@RunWith(RobolectricTestRunner::class)
class QuietAlertTest {

    /**
     * The same application object that the activities built in these tests run in.
     */
    private val app = RuntimeEnvironment.getApplication() as VeltazaApp
    /**
     * A getter, so the adapter is looked up at each use rather than when the test instance is
     * built.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val tile get() = ScanResult(adapter.getRemoteDevice("D2:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement("Tile", "0D00")), -60, 0L)

    /**
     * The kind extra of each alert broadcast, in the order they were sent.
     */
    private fun feed() = shadowOf(app).broadcastIntents.filter { it.action == "app.veltaza.ALERT" }.map { it.getStringExtra("kind") }

    private fun spoken(): String? {
        // Null when no TextToSpeech was ever created. Otherwise its init listener is told SUCCESS
        // before the last spoken text is read.
        val voice = ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return null
        shadowOf(voice).onInitListener.onInit(TextToSpeech.SUCCESS)
        return shadowOf(voice).lastSpokenText
    }

    @Test
    fun aMarkedRadioThatGoesQuietAlertsOnceAndReachesTheFeed() {
        // Grants every permission that RadioPermissions asks for, so the scan can run.
        shadowOf(app).grantPermissions(*RadioPermissions.request())
        shadowOf(adapter).setEnabled(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = Screen(activity).settle()
        // Builds and starts the service that the activity asked the system to start, as recorded
        // by the shadow.
        Robolectric.buildService(ScanService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        app.config.update { c ->
            c.copy(watchlist = RadioBookmarks.setQuiet(c.watchlist, "ble:00:1A:7D:DA:71:13", true, "Kettle"), settings = c.settings.copy(alertFeed = true, alertFeedPackage = "org.example.listener"))
        }
        // A sit is open, so the quiet radio can later be found in that sit's saved file.
        viewModelOf(activity, VeltazaViewModel::class).startSit("Walk")
        // Heard two minutes ago (the scan's clock is the wall clock), past the gone time; a few ticks raise one alert.
        app.devices.hearBle("00:1A:7D:DA:71:13", -75, advertisement("Kettle"), System.currentTimeMillis() - 120_000L)
        // Three steps of 5 seconds move the main looper's clock on 15 s in all, enough ticks to
        // raise the alert.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) }
        screen.settle()
        assertEquals(listOf("radio_quiet"), feed())
        assertEquals("Kettle went quiet", spoken())
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notes.any { it.extras.getString("android.title") == "Kettle went quiet" })
        runBlocking { app.sits.save() }
        // After saving, the open sit's file lists Kettle as its only quiet radio.
        assertEquals(listOf("Kettle"), app.sits.sitFile(app.sits.ui.value.open!!.id)!!.quiet.map { it.name })
    }

    @Test
    fun onAFreshInstallTheFirstWatchedAlertReachesTheFeed() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The feed turned on in Settings › Automation, with the token the install made.
        app.config.update { c ->
            c.copy(watchlist = listOf(WatchTarget(id = "watch-tile", fleetId = "fleet-tile", label = "Tile")), settings = c.settings.copy(alertFeed = true, alertFeedPackage = "org.example.listener"))
        }
        // Heard through the app's scan-result entry, with the watchlist holding one target
        // labelled Tile and no earlier alert.
        app.hearBle(tile)
        assertEquals(listOf("watched_radio"), feed())
    }

    @Test
    fun theTestAlertButtonBeepsAndSaysAWatchedSignature() {
        SettingsDriver().open("Signature watchlist alerts").tap("Test alert")
        // Exactly one tone was played for the test alert.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertTrue(spoken().toString(), spoken()!!.endsWith(app.config.fleets.first().name))
    }
}
