/*
 * Fills the screen with the crash note: a title, a request line, Copy and Continue buttons, and
 * the note text below them. The buttons only call the given callbacks, so copying and dismissing
 * are left to the caller.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText

/**
 * Shown in place of the app after a crash: the note that crash/CrashNotes kept, selectable, with
 * Copy (to the clipboard) and Continue (dismisses the note and opens the app).
 */
@Composable
fun CrashNoteScreen(note: String, onCopy: () -> Unit, onContinue: () -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        // Since the surface fills the whole screen, safeDrawingPadding keeps the content clear of
        // system bars and cutouts.
        Column(
            Modifier.safeDrawingPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(LanguageText.text("crash.closed"), style = MaterialTheme.typography.titleLarge)
            Text(LanguageText.text("crash.send"), style = MaterialTheme.typography.bodyMedium)
            // The buttons sit above the note, so they stay reachable however long the note is.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onCopy) { Text(LanguageText.text("ui.copy.label")) }
                Button(onClick = onContinue) { Text(LanguageText.text("ui.continue.label")) }
            }
            // The weight gives the note all the remaining height, and the note scrolls within it.
            // SelectionContainer lets the user select part of the text by hand as well as using
            // Copy.
            SelectionContainer(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                // A fixed-width face keeps the note's columns aligned as written.
                Text(note, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
