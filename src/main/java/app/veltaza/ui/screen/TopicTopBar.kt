/*
 * Draws the nested top bar of the reports screen, taking its title from the export picker and
 * topic state it shares with the caller, and showing a back arrow only while a topic is given.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.LanguageText
import app.veltaza.ui.NestedTopBar

internal class TopicTopBar(
    private val topic: ReportTopic?,
    private val exportPicker: MutableState<String?>,
    private val topicName: MutableState<String>,
) {
    /**
     * Going back resets both shared states together: the picker to null and the topic name to
     * empty.
     */
    private fun closeTopic() { exportPicker.value = null; topicName.value = "" }

    @Composable
    operator fun invoke() {
        // Title order: an open export picker shows the signatures text, otherwise the topic title,
        // otherwise the reports text when the topic is null.
        NestedTopBar(if (exportPicker.value != null) LanguageText.text("tab.signatures") else topic?.title() ?: LanguageText.text("tab.reports"), {
            if (topic != null) IconButton({ closeTopic() }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null) }
        })
    }
}
