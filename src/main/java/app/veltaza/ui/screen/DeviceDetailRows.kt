/*
 * Lists the access point's advertised key-value rows in the given order, after a heading and an
 * explanatory note.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

/** Key-value pairs the access point advertises about itself; the HESSID row is flagged. */
@Composable
fun ColumnScope.DeviceDetailRows(rows: List<Pair<String, String>>) {
    val t = LanguageText
    Section(t.text("ui.ap.says"))
    Text(
        t.text("ui.ap.says.note"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // A row is flagged only when its key exactly equals the localized HESSID label, so callers
    // must use that same LanguageText string as the key.
    val identity = t.text("ui.ap.hessid")
    for ((key, value) in rows) {
        Meta(key, value, checkbox = key == identity)
    }
}
