/*
 * Labels the notes save button: a check mark beside a saved label once saved, otherwise a plain
 * prompt to save the notes.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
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
import app.veltaza.domain.LanguageText

@Composable
internal fun RowScope.ObserverNotesSaveLabel(saved: Boolean) {
    if (saved) {
        Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(18.dp))
        // The padding spacer takes 4 dp on each side, so about 8 dp separates the 18 dp check from
        // the text.
        Spacer(Modifier.padding(4.dp))
        Text(LanguageText.text("ui.saved.label"))
    } else {
        Text(LanguageText.text("ui.save.notes"))
    }
}
