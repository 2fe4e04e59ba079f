/*
 * Keeps one device guess and draws it with GuessCard whenever it is invoked as column content.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.DeviceExplain

internal class GuessCardContent(private val guess: DeviceExplain.Guess) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        GuessCard(guess)
    }
}
