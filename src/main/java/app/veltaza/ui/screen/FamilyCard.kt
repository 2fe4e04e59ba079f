package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.FamilyVerdict
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SignatureFamilyHint

/**
 * How the radio stands as a signature family: alone, one of several radios sharing an on-air id
 * (a candidate for a new signature), or already covered by the catalog.
 */
@Composable
internal fun FamilyCard(hint: SignatureFamilyHint) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(LanguageText.text("ui.signature.family"), style = MaterialTheme.typography.titleSmall)
            val line = when (hint.verdict) {
                FamilyVerdict.SINGLE -> LanguageText.text("detail.family.single")
                FamilyVerdict.FAMILY -> LanguageText.text("detail.family.family", mapOf("n" to "${hint.radios}", "id" to hint.shared))
                FamilyVerdict.CATALOG -> LanguageText.text("detail.family.catalog")
            }
            Text(line, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
