/*
 * Walks the signature-candidate flow from log to fleet. Three logged radios from one unknown maker
 * are grouped into a single Widget family. Then the route's Share all, Save to storage and Create
 * signature actions are checked. The test hosts the candidates and fleets routes in its own
 * NavHost and polls the view model and main looper for background work. It answers the share and
 * the document picker through Robolectric shadows.
 */
package app.veltaza.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModelOf
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.RuleKind
import app.veltaza.ui.theme.VeltazaTheme
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CandidatesTest {

    @Test
    fun candidatesFromTheLogAreListedSharedSavedAndOneIsDeclared() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        // Three radios of one unknown maker, each heard twice and logged as the scan logs them.
        for (i in 1..3) repeat(2) { t ->
            app.logs.append(app.devices.hearBle("D0:00:00:00:00:0$i", -60, advertisement("Widget-0$i", "0A0B01FF"), now = 1_000L + t))
        }
        // Reports › Candidates starts the search and opens the route; the reports screen is not
        // built yet, so the routes are hosted here as VeltazaRoot declares them.
        vm.startSignatureCandidates()
        activity.setContent {
            val state by vm.ui.collectAsStateWithLifecycle()
            val nav = rememberNavController()
            // The CreateDocument launcher hands a picked uri to saveSignatureCandidates; a
            // cancelled pick gives null and nothing is saved.
            val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
                uri?.let { vm.saveSignatureCandidates(it) }
            }
            VeltazaTheme(nightMode = false) {
                NavHost(nav, startDestination = "candidates") {
                    composable("fleets") { VeltazaShellFleetsRoute(state, vm, nav)(this, it) }
                    composable("candidates") { with(CandidatesRoute(vm, state, nav, save)) { invoke(it) } }
                }
            }
        }
        val screen = Screen(activity)
        // While loading, sleeps 10 ms and settles one frame per round, for at most 200 rounds.
        repeat(200) { if (vm.candidates.value.loading) Thread.sleep(10).also { screen.settle(1) } }
        screen.settle(30)
        screen.png(File("target/candidates.png"))
        // single() fails unless exactly one family was found.
        val candidate = vm.candidates.value.report!!.families.single()
        assertEquals("Widget", candidate.proposedName)

        screen.click("Share all")
        // The share starts as a chooser whose EXTRA_INTENT is the send intent with the file in
        // EXTRA_STREAM.
        repeat(200) { if (shadowOf(app).peekNextStartedActivity() == null) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() } }
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The uri uses the app.veltaza.files authority, and its last segment names the file under
        // cache/candidates.
        assertEquals("app.veltaza.files", stream.authority)
        val shared = File(app.cacheDir, "candidates/${stream.lastPathSegment}").readText()
        assertEquals("Widget", JSONObject(shared).getJSONArray("candidates").getJSONObject(0).getString("proposedName"))

        screen.click("Save to SD card / storage…")
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.action)
        val doc = File(app.cacheDir, "picked.json")
        // Answers the picker with RESULT_OK and a file uri in the cache, so the launcher callback
        // saves there.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        // Stays null until the file exists and parses as whole JSON, so the wait below skips
        // partial writes.
        fun saved() = runCatching { JSONObject(doc.readText()) }.getOrNull()
        repeat(200) { if (saved() == null) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() } }
        // The picker's file has a selection field, here one, unlike the shared file's candidates
        // array.
        assertEquals("one", saved()?.getString("selection"))

        // Create signature then Save adds a fleet named Widget with a single manufacturer-data
        // rule.
        screen.click("Create signature").settle(60).click("Save").settle(60)
        assertEquals(RuleKind.MANUFACTURER_DATA, app.config.fleets.single { it.name == "Widget" }.rules.single().kind)
        screen.settle(30)
        // Afterwards the candidates page is shown again, with Share all on screen.
        assertEquals(true, screen.texts().contains("Share all"))
    }
}
