/*
 * Keeps the signature note string pairs and passes them to SignatureNotesCard when invoked in a
 * column.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class SignatureNotesContent(private val notes: List<Pair<String, String>>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SignatureNotesCard(notes)
    }
}
