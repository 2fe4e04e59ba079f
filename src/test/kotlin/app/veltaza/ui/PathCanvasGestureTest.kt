/*
 * Tests the path map of Reports › Path and the camera helpers behind it. The first test sends real
 * pointer events to a sit with three fixes and one radio. It finds the radio's dot by colour in
 * screenshots and checks that a drag moves the map and sets `sitPathHeld`, while a double tap fits
 * the map again and clears the flag. The other two tests call SitPathPlot and the camera functions
 * directly. One covers `prepare` with follow and compactDots. The other calls `armLiveCamera`,
 * `dragLiveCamera` and `offerHeldTiles` in turn, all sharing one LiveGesture, one CourseMotion and
 * the same state refs.
 */
package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.Location
import androidx.activity.viewModelOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.GpsSample
import app.veltaza.domain.SitPathPlot
import app.veltaza.hearBle
import app.veltaza.ui.component.CamCourse
import app.veltaza.ui.component.CourseMotion
import app.veltaza.ui.component.LiveGesture
import app.veltaza.ui.component.armLiveCamera
import app.veltaza.ui.component.dragLiveCamera
import app.veltaza.ui.component.offerHeldTiles
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PathCanvasGestureTest {

    @Test
    fun aDragMovesThePathMapAndHoldsItADoubleTapFitsItAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle()
        // The sit is opened before any fix arrives, so the fixes become its path.
        vm.startSit("Walk")
        screen.settle(30)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val t0 = System.currentTimeMillis()
        app.onFix(fix(37.7700, -122.4270, t0))
        app.onFix(fix(37.7749, -122.4194, t0 + 1_000L))
        // The radio is heard between the second and third fixes, which gives it a dot placed along
        // the walk.
        app.hearBle(ScanResult(adapter.getRemoteDevice("D2:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement("Tile")), -60, 0L))
        app.onFix(fix(37.7800, -122.4140, t0 + 2_000L))
        screen.settle(30)
        screen.tap("Reports").tap("Path").settle(30)
        val fitted = radioDot(screen)
        assertFalse(vm.sitPathHeld)

        // One finger drags the map 120 px right and 60 down: the radio follows it and the view is held.
        val from = Offset(fitted.x - 150f, fitted.y - 150f)
        screen.scene.sendPointerEvent(PointerEventType.Press, from)
        // Six moves of 20 by 10 px end at 120 by 60, the same point as the release, so the drag
        // ends without a jump.
        for (i in 1..6) screen.scene.sendPointerEvent(PointerEventType.Move, from + Offset(20f * i, 10f * i))
        screen.scene.sendPointerEvent(PointerEventType.Release, from + Offset(120f, 60f))
        screen.settle(30)
        val moved = radioDot(screen)
        assertEquals(fitted.x + 120f, moved.x, 4f)
        assertEquals(fitted.y + 60f, moved.y, 4f)
        assertTrue(vm.sitPathHeld)

        // A double tap fits the map to the path again.
        repeat(2) {
            // Two press and release pairs at one point with no time between them make the double
            // tap.
            screen.scene.sendPointerEvent(PointerEventType.Press, from)
            screen.scene.sendPointerEvent(PointerEventType.Release, from)
        }
        screen.settle(30)
        val again = radioDot(screen)
        assertEquals(fitted.x, again.x, 4f)
        assertEquals(fitted.y, again.y, 4f)
        assertFalse(vm.sitPathHeld)
    }

    @Test
    fun followCentresTheLatestFixAndCompactedDotsShareAGroup() {
        val path = listOf(GpsSample(0L, 37.7700, -122.4270), GpsSample(1_000L, 37.7800, -122.4140))
        val dots = listOf(dot("a", 37.7750, -122.4200), dot("b", 37.77501, -122.42001), dot("c", 37.7700, -122.4270))
        val ground = SitPathPlot.ground(SitPathPlot.Model(path, dots, 0.0, 0.0, ""))
        // With follow = 1f the latest fix, 37.7800, -122.4140, projects to the middle of the 400 ×
        // 300 canvas, (200, 150).
        val followed = checkNotNull(SitPathPlot.prepare(ground, 400, 300, null, follow = 1f)).layout
        val latest = followed.project(37.7800, -122.4140)
        assertEquals(200f, latest.x, 0.5f)
        assertEquals(150f, latest.y, 0.5f)
        val fitted = checkNotNull(SitPathPlot.prepare(ground, 400, 300, null)).layout
        // Fitted to the whole path instead, the same fix lies more than 50 px from the centre
        // horizontally.
        assertTrue(abs(fitted.project(37.7800, -122.4140).x - 200f) > 50f)
        // a and b lie 0.00001 degrees apart in both latitude and longitude. With compactDots they
        // share one group and c stands alone, giving sizes 2 and 1. Without it, each dot has its
        // own group.
        assertEquals(listOf(2, 1), checkNotNull(SitPathPlot.prepare(ground, 400, 300, null, compactDots = true)).cluster.groups.map { it.dots.size })
        assertEquals(listOf(1, 1, 1), checkNotNull(SitPathPlot.prepare(ground, 400, 300, null)).cluster.groups.map { it.dots.size })
    }

    @Test
    fun heldTilesAreOfferedOnlyWhenTheTilesUnderTheCameraChange() {
        val path = listOf(GpsSample(0L, 37.7700, -122.4270), GpsSample(1_000L, 37.7800, -122.4140))
        val layout = checkNotNull(SitPathPlot.prepare(SitPathPlot.ground(SitPathPlot.Model(path, emptyList(), 0.0, 0.0, "")), 400, 300, null)).layout
        val gesture = LiveGesture()
        val layoutRef = mutableStateOf<SitPathPlot.Layout?>(layout)
        val viewportRef = mutableStateOf<SitPathPlot.Viewport?>(null)
        val onViewportRef = mutableStateOf<((SitPathPlot.Viewport?) -> Unit)?>(null)
        // Records every value passed to the held-tiles callback, so its size counts the offers
        // made.
        val offered = ArrayList<Set<Pair<Int, Int>>?>()
        val onHeldRef = mutableStateOf<((Set<Pair<Int, Int>>?) -> Unit)?>({ offered.add(it) })
        val motion = CourseMotion()
        // Arming sets the camera from the layout before any drag. The first offer after it gives
        // the starting tile set.
        armLiveCamera(1f, Offset(1f, 0f), Offset(200f, 150f), gesture, layoutRef, viewportRef, onViewportRef, mutableStateOf<CamCourse?>(null), motion, paintTiles = false)
        offerHeldTiles(gesture, layoutRef, onHeldRef)
        dragLiveCamera(1f, Offset(1f, 0f), Offset(200f, 150f), gesture, layoutRef, viewportRef, onViewportRef, mutableStateOf<CamCourse?>(null), motion, heavy = false)
        offerHeldTiles(gesture, layoutRef, onHeldRef)
        // Two offers were made but only one was recorded, since the one-pixel drag left the same
        // tiles under the camera.
        assertEquals(1, offered.size)
        // Dragging the picture a full width on brings other tiles under it, and the picture is shifted, not laid out.
        dragLiveCamera(1f, Offset(-400f, 0f), Offset(200f, 150f), gesture, layoutRef, viewportRef, onViewportRef, mutableStateOf<CamCourse?>(null), motion, heavy = false)
        offerHeldTiles(gesture, layoutRef, onHeldRef)
        assertEquals(2, offered.size)
        // The viewport ref stays null: the drag shifts the picture and lays out no new viewport.
        assertEquals(null, viewportRef.value)
        // originX minus centerX is -398: the earlier drag of +1 plus this drag of -400, with a 0.5
        // tolerance.
        assertEquals(-398f, gesture.shift.originX - gesture.shift.centerX, 0.5f)
    }

    private fun dot(id: String, lat: Double, lon: Double) = SitPathPlot.Dot(id, lat, lon, "", night = false, current = false)

    private fun fix(lat: Double, lon: Double, at: Long) = Location("gps").apply { latitude = lat; longitude = lon; time = at }

    /** The centre of the radio's orange dot on screen. */
    private fun radioDot(screen: Screen): Offset {
        val file = File("target/path-gesture.png")
        screen.png(file)
        val image = ImageIO.read(file)
        val xs = ArrayList<Int>()
        val ys = ArrayList<Int>()
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val rgb = image.getRGB(x, y) and 0xFFFFFF
            // A pixel counts as part of the dot when each of its three colour bytes is within 6 of
            // the orange.
            if ((0..2).all { i -> abs((rgb shr (8 * i) and 255) - (0xF59E0B shr (8 * i) and 255)) <= 6 }) { xs.add(x); ys.add(y) }
        }
        check(xs.isNotEmpty()) { "no radio dot on screen" }
        // The list's dot lies below the map; the map's is the topmost group.
        val top = ys.min()
        // Keeps only pixels within 30 px below the topmost one, which is the map's dot. Averaging
        // their x and y gives its centre.
        val mine = xs.indices.filter { ys[it] < top + 30 }
        return Offset(mine.map { xs[it] }.average().toFloat(), mine.map { ys[it] }.average().toFloat())
    }
}
