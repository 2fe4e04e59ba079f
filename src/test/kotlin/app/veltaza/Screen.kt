package app.veltaza

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Shadows.shadowOf

/**
 * Drives what an activity composed with setContent shows, as a person would: lets frames pass,
 * reads the texts on screen, taps one, and writes the screen to a PNG.
 */
class Screen(private val activity: ComponentActivity) {
    private var nanos = 0L

    val scene: ImageComposeScene get() = checkNotNull(activity.composeScene) { "nothing composed" }

    /** Runs the main looper and renders [frames] frames of 16 ms, so effects and animations settle. */
    fun settle(frames: Int = 10): Screen {
        repeat(frames) {
            shadowOf(Looper.getMainLooper()).idle()
            nanos += 16_000_000L
            // Each frame is a native image: closed at once, so that a long run does not pile them up.
            scene.render(nanos).close()
        }
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    private fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.words(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Every text and content description on screen. */
    fun texts(): List<String> = nodes().flatMap { it.words() }

    /** Taps the centre of the first node showing [text]. */
    fun tap(text: String): Screen {
        val node = nodes().firstOrNull { text in it.words() } ?: error("no \"$text\" on screen: ${texts()}")
        val at: Offset = node.boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Press, at)
        scene.sendPointerEvent(PointerEventType.Release, at)
        return settle()
    }

    fun png(file: File) {
        file.parentFile?.mkdirs()
        scene.render(nanos).use { file.writeBytes(checkNotNull(it.encodeToData(EncodedImageFormat.PNG)).bytes) }
    }
}
