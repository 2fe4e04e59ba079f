/*
 * Supplies the top bar's trailing action. A close icon button appears only when a topic is given,
 * and tapping it passes both shared state holders to closeTopic.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.LanguageText

/** Actions: Close (X) while a topic is open. */
internal class TopicActions(
    private val topic: ReportTopic?,
    private val exportPickerDelegate: MutableState<ReportTopic?>,
    private val topicNameDelegate: MutableState<ReportTopic?>,
) {
    @Composable
    fun Content() {
        // A null topic emits nothing, so the actions slot stays empty.
        if (topic != null) {
            // The icon's content description comes from the language table, not a fixed string.
            IconButton(
                onClick = { closeTopic(exportPickerDelegate, topicNameDelegate)  },
                content = { Icon(Icons.Default.Close, LanguageText.text("common.close")) },
            )
        }
    }
}
