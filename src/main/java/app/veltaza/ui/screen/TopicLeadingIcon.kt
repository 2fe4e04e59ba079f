/*
 * Shows a back button in a leading slot only while a settings topic is open; tapping it calls
 * leaveTopic, and with a null topic nothing is drawn.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class TopicLeadingIcon(
    private val topic: SettingsTopic?,
    private val leaveTopic: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (topic != null) {
            IconButton(
                onClick = leaveTopic,
                content = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null) },
            )
        }
    }
}
