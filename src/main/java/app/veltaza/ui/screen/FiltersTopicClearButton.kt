/*
 * Shows a close icon button only while a topic is present, and draws nothing when topic is null.
 * Tapping the button sets the shared topicName state to null, which its readers see when they next
 * recompose.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.veltaza.domain.LanguageText

private class FiltersTopicClearButton(
    private val topic: FilterTopic?,
    private val topicName: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        if (topic == null) return
        IconButton(onClick = { topicName.value = null }) {
            Icon(Icons.Default.Close, contentDescription = LanguageText.text("common.close"))
        }
    }

}
