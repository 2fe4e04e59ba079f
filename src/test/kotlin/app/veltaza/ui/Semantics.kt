package app.veltaza.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.veltaza.Screen

/*
 * Semantic actions for what a tap on the scene cannot reach: controls scrolled out of view, a long
 * press, and typing into a field. Each acts on the nearest node (the one showing the text, or an
 * ancestor) that carries the action, as a person's touch or keyboard would.
 */

private fun Screen.nodes(): List<SemanticsNode> {
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
    return scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
}

private fun SemanticsNode.shows(text: String): Boolean =
    config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
        config.getOrNull(SemanticsProperties.EditableText)?.text == text ||
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)

private fun <T> Screen.withAction(text: String, pick: (SemanticsNode) -> T?): T {
    for (node in nodes().filter { it.shows(text) }) {
        var n: SemanticsNode? = node
        while (n != null) {
            pick(n)?.let { return it }
            n = n.parent
        }
    }
    error("nothing acts on \"$text\"")
}

/** Scrolls the list down, a screen at a time, until something shows [text]. */
fun Screen.scrollTo(text: String): Screen {
    repeat(100) {
        if (nodes().any { it.shows(text) }) return this
        val list = nodes().firstOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null } ?: error("no list to scroll")
        list.config[SemanticsActions.ScrollBy].action?.invoke(0f, 1000f)
        settle(2)
    }
    error("no \"$text\" in the list")
}

/** Clicks the control showing [text]. */
fun Screen.click(text: String): Screen {
    withAction(text) { it.config.getOrNull(SemanticsActions.OnClick) }.action?.invoke()
    return settle()
}

/** Long-presses the control showing [text]. */
fun Screen.longClick(text: String): Screen {
    withAction(text) { it.config.getOrNull(SemanticsActions.OnLongClick) }.action?.invoke()
    return settle()
}

/** Replaces the text of the field labelled [label] with [value]. */
fun Screen.type(label: String, value: String): Screen {
    withAction(label) { it.config.getOrNull(SemanticsActions.SetText) }.action?.invoke(AnnotatedString(value))
    return settle()
}
