/*
 * Chooses the save button's content from one flag: a check icon, a gap and the saved label once
 * the name is saved, otherwise only the save prompt.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope

import app.veltaza.domain.LanguageText

/** The save button's face: the save prompt, or once saved, a check and
 *  the saved label. */
@Composable
fun RowScope.DeviceDetailSaveLabel(nameIsSaved: Boolean) {
    if (nameIsSaved) {
        Icon(Icons.Outlined.Check, null, Modifier.size(18.dp))
        // The Spacer has no size of its own, so 4 dp padding on each side makes a gap of about 8
        // dp between the 18 dp icon and the text.
        Spacer(Modifier.padding(4.dp))
        Text(LanguageText.text("ui.saved.label"))
    } else {
        Text(LanguageText.text("ui.save.name"))
    }
}
