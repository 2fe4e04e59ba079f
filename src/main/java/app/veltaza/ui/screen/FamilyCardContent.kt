/*
 * Holds one signature family hint and draws it with FamilyCard whenever it is invoked as column
 * content.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.SignatureFamilyHint

internal class FamilyCardContent(private val hint: SignatureFamilyHint) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        FamilyCard(hint)
    }
}
