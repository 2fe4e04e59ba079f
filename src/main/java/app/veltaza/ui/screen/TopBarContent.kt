/*
 * Builds the nested top bar for report topics. It picks a title from the export picker state and
 * the given topic, and hands the trailing actions to TopicActions with the same state holders.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.LanguageText
import app.veltaza.ui.NestedTopBar

internal class TopBarContent(
    private val topic: ReportTopic?,
    private val exportPickerDelegate: MutableState<ReportTopic?>,
    private val topicNameDelegate: MutableState<ReportTopic?>,
) {
    @Composable
    fun Content() {
        // An open export picker takes priority over a topic. If both are set, the signatures title
        // shows; if neither is set, the reports tab title shows.
        val title = when {
            exportPickerDelegate.value != null -> LanguageText.text("tab.signatures")
            topic != null -> topic.title()
            else -> LanguageText.text("tab.reports")
        }
        NestedTopBar(
            title = title,
            actions = { TopicActions(topic, exportPickerDelegate, topicNameDelegate).Content() },
        )
    }
}
