package app.veltaza.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.veltaza.MainActivity
import app.veltaza.Screen
import org.robolectric.Robolectric

/**
 * Drives the settings tab the way a person does: opens a topic, scrolls a row into view, flips
 * the switch on a labelled row, types into a field. Built on [Screen].
 */
class SettingsDriver(val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()) {
    val screen = Screen(activity).settle(30)

    private fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return screen.scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.says(text: String) =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)

    /** Where the node is laid out, also when it is scrolled out of sight. */
    private fun SemanticsNode.box() = Rect(positionInRoot, Size(size.width.toFloat(), size.height.toFloat()))

    private fun node(text: String) = nodes().firstOrNull { it.says(text) && it.size.height > 0 } ?: error("no \"$text\" on screen: ${screen.texts()}")

    fun texts() = screen.texts()

    /** Opens Settings, then the topic titled [title]. */
    fun open(title: String): SettingsDriver {
        screen.tap("Settings")
        screen.tap(title)
        screen.settle(30)
        return this
    }

    /** Scrolls the topic until the node saying [text] sits inside the screen; a lazy list composes it on the way. */
    fun reveal(text: String): SettingsDriver {
        repeat(40) {
            val bounds = nodes().firstOrNull { it.says(text) && it.size.height > 0 }?.box()
            val height = screen.scene.constraints.maxHeight
            if (bounds != null && bounds.top >= 250f && bounds.bottom <= height - 250f) return this
            val scroller = nodes().filter { SemanticsActions.ScrollBy in it.config }.maxBy { it.boundsInRoot.height }
            val step = if (bounds != null && bounds.top < 250f) -400f else 400f
            scroller.config[SemanticsActions.ScrollBy].action?.invoke(0f, step)
            screen.settle(2)
        }
        return this
    }

    fun tap(text: String): SettingsDriver {
        reveal(text)
        press(node(text).box().center)
        return this
    }

    /** Taps the last node saying [text]: a dialog's button over a row that says the same. */
    fun tapLast(text: String): SettingsDriver {
        press(nodes().last { it.says(text) && it.size.height > 0 }.box().center)
        return this
    }

    /** Flips the switch on the row labelled [label]. */
    fun toggle(label: String): SettingsDriver {
        reveal(label)
        val row = node(label).box()
        val switch = nodes().filter { SemanticsProperties.ToggleableState in it.config }
            .first { it.boundsInRoot.center.y in row.top - 40f..row.bottom + 40f }
        press(switch.boundsInRoot.center)
        return this
    }

    /** Types [value] into the field labelled [label] and presses the keyboard's Done. */
    fun type(label: String, value: String): SettingsDriver {
        reveal(label)
        val at = node(label).box().center.y
        fun field() = nodes().first { SemanticsActions.SetText in it.config && at in it.boundsInRoot.top - 60f..it.boundsInRoot.bottom + 60f }
        field().config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        screen.settle()
        field().config[SemanticsActions.OnImeAction].action?.invoke()
        screen.settle()
        return this
    }

    private fun press(at: Offset) {
        screen.scene.sendPointerEvent(PointerEventType.Press, at)
        screen.scene.sendPointerEvent(PointerEventType.Release, at)
        screen.settle()
    }

    /** Lets background work finish: runs the main looper until [done] or about [seconds] pass. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        repeat(seconds * 10) {
            screen.settle(1)
            if (done()) return run { screen.settle() }
            Thread.sleep(100)
        }
        check(done()) { "gave up waiting; on screen: ${screen.texts()}" }
    }
}
