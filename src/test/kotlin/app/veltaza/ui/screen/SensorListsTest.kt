/*
 * Turns on both camera layers and downloads them from the class's DevServerRule, checking that
 * config and the app's camera index fill. A second Update must report the layer as already up to
 * date. The test then places a fix 150 out along a plate camera's facing, heading back toward it,
 * and expects the cameraAhead value, spoken text and an alert broadcast. Last, it starts a sit,
 * drives two fixes past the camera and checks that the path report's camera tally shows that
 * camera's label.
 */
package app.veltaza.ui.screen

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import androidx.activity.viewModelOf
import app.veltaza.DevServerRule
import app.veltaza.VeltazaApp
import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList
import app.veltaza.domain.FlockApproach
import app.veltaza.domain.Geo
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SensorKind
import app.veltaza.ui.VeltazaViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * J35: both camera lists download through the stand-in server after the question, fill the map's
 * camera index, and a camera ahead on the phone's course raises the voice alert.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the stand-in server's key
class SensorListsTest {

    /**
     * A class rule, so one server runs for every test in the class.
     */
    companion object {
        @get:ClassRule @JvmStatic val server = DevServerRule()
    }

    @Test
    fun listsDownloadFillTheMapAndACameraAheadAlerts() {
        val settings = SettingsDriver()
        val app = settings.activity.application as VeltazaApp
        // Grants location, so the simulated fix below reaches the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        settings.open("Location and Maps").toggle("License plate reader cameras")
        assertTrue("Download license plate readers." in settings.texts())
        settings.tap("Download")
        // Allows up to 60 seconds, and needs both the stored switch and a filled index.
        settings.waitFor(60) { app.config.settings.flockLayer && app.flockIndex.hasCameras() }

        settings.toggle("Other sensors").tap("Download")
        settings.waitFor(60) {
            // The second list only counts once a sensor of another kind than PLATE is found near
            // the point.
            app.config.settings.sensorLayer && app.flockIndex.near(37.7749, -122.4194, 5_000.0).any { it.kind != SensorKind.PLATE }
        }

        // An unchanged list answers 304 and is kept.
        settings.tap("Update").tapLast("Update")
        // The wait matches the message the second Update tap brings up.
        settings.waitFor { "This layer is already up to date." in settings.texts() }

        settings.toggle("Alert for plate readers")
        // Sets the alert feed straight in config, so the camera alert is also sent as an
        // app.veltaza.ALERT broadcast.
        app.config.update { it.copy(settings = it.settings.copy(alertFeed = true, alertFeedPackage = "org.example.listener")) }
        // Takes a camera with a known facing, because the approach point is built from that
        // facing.
        val camera = FlockFiles.read(app.filesDir, SensorList.PLATES)!!.cameras.first { it.facings.isNotEmpty() }
        // The point lies 150 out from the camera along its first facing. Because the fix's bearing
        // then points back at the camera, the camera is ahead on the course and faces the phone.
        val (lat, lon) = FlockApproach.destination(camera.lat, camera.lon, camera.facings.first().toDouble(), 150.0)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            accuracy = 5f
            // A non-zero speed marks the phone as moving along its bearing.
            speed = 12f
            bearing = Geo.bearingDegrees(lat, lon, camera.lat, camera.lon).toFloat()
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        settings.waitFor { app.cameraAhead.value != null }
        // The voice says it once the speech engine is ready.
        val voice = checkNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test calls the shadow engine's init listener itself with SUCCESS, and only then is
        // lastSpokenText read.
        shadowOf(voice).onInitListener.onInit(TextToSpeech.SUCCESS)
        // The spoken text must be exactly the cameraAhead value.
        assertEquals(app.cameraAhead.value, shadowOf(voice).lastSpokenText)
        // The alert feed hears of it too.
        assertEquals(listOf("camera"), shadowOf(app).broadcastIntents.filter { it.action == "app.veltaza.ALERT" }.map { it.getStringExtra("kind") })

        // On a sit's path map the cameras along the way are drawn and counted.
        val vm = viewModelOf(settings.activity, VeltazaViewModel::class)
        vm.startSit("Drive")
        settings.screen.settle(20)
        // The first fix is at the approach point and the second is on the camera one second later,
        // so the sit's path runs past it.
        app.onFix(Location(fix).apply { time = System.currentTimeMillis() })
        app.onFix(Location(fix).apply { latitude = camera.lat; longitude = camera.lon; time = System.currentTimeMillis() + 1_000L })
        settings.screen.settle(20).tap("Reports").tap("Path")
        // The tally is built after the Path tab opens, so the test waits for a non-empty count
        // list.
        settings.waitFor { vm.pathModel.value?.pathCameraTally?.counts.orEmpty().isNotEmpty() }
        val count = vm.pathModel.value!!.pathCameraTally!!.counts.first()
        // The screen line must start with the label text looked up from the count's labelKey, so
        // the check holds in any language.
        assertTrue(settings.texts().any { it.startsWith(LanguageText.text(count.labelKey)) })
    }
}
