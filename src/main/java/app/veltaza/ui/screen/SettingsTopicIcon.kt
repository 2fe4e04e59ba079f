/*
 * Draws a back button in the settings header only while a topic is open, and tapping it calls
 * leaveTopic.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

internal class SettingsTopicIcon(
    private val topic: SettingsTopic?,
    private val leaveTopic: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // With no topic selected nothing is emitted, so the header slot stays empty.
        if (topic != null) {
            IconButton(onClick = leaveTopic) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = LanguageText.text("chrome.back"))
            }
        }
    }
}
