package app.veltaza.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil

@Composable
internal fun HuntTitleText(hunt: State<HuntState>, demoMode: Boolean) {
    // The hunt's title can carry the device's MAC; in demo mode it is hidden on screen.
    val device = hunt.value.device
    // With no device there is no MAC to hide, so the title is shown as given.
    val title = device?.let { MacUtil.redactMacIn(hunt.value.title, it.mac, demoMode) } ?: hunt.value.title
    // A title that is blank after redaction falls back to the generic hunt label.
    Text(title.ifBlank { LanguageText.text("ui.hunt.label") }, maxLines = 1)
}
