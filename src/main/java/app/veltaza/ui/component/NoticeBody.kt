package app.veltaza.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText
import app.veltaza.domain.NoticeText

/**
 * The shared body block for a notice, in a height-capped column that can scroll.
 *
 * Prose is set in the body face, one text per paragraph as [NoticeText.paragraphs] splits it.
 *
 * [details] is structured data, not prose: under its own label it is set in the mono face as rows,
 * and a row without a label still reads as a line of data rather than being dropped.
 */
@Composable
fun NoticeBody(prose: String, details: String = "") {
    // The height cap sits before verticalScroll so it bounds the visible area; taller content
    // scrolls there instead of being cut off.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 320.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        if (prose.isNotBlank()) Prose(prose)
        if (details.isNotBlank()) {
            // The label and data appear only for non-blank details. Its top gap applies only when
            // prose sits above, so a details-only body starts flush.
            Text(
                text = LanguageText.text("ui.details.label"),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(top = if (prose.isNotBlank()) 14.dp else 0.dp),
            )
            DataBlock(details)
        }
    }
}

/**
 * Release notes under their heading, set as prose in a capped, scrolling section.
 */
@Composable
fun ReleaseNotes(notes: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = LanguageText.text("update.notes"),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .heightIn(max = 280.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Prose(notes)
        }
    }
}

/** One text per paragraph, each after the first gapped from the one before. */
@Composable
private fun Prose(prose: String) {
    // The first paragraph has no top gap, so the text starts flush with whatever precedes it.
    NoticeText.paragraphs(prose).forEachIndexed { index, paragraph ->
        Text(
            text = paragraph,
            style = MaterialTheme.typography.bodyMedium,
            modifier = if (index == 0) Modifier else Modifier.padding(top = 10.dp),
        )
    }
}

/**
 * A labelled row sets its label in a fixed-width column beside the value; an unlabelled row
 * still reads as a row of data, just without a head.
 */
@Composable
private fun DataBlock(data: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        for (row in NoticeText.rows(data)) {
            val label = row.label
            // An unlabelled row has no label column, so its value spans the full width.
            if (label == null) {
                Text(
                    text = row.value,
                    style = MaterialTheme.typography.bodyMedium,
                    fontFamily = FontFamily.Monospace,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            } else {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // The 96dp width includes the 8dp end padding, leaving 88dp for label text.
                    // This keeps values aligned in one column across rows.
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.width(96.dp).padding(end = 8.dp),
                    )
                    // Weight hands the value all remaining row width, so long values wrap beside
                    // the label rather than pushing off screen.
                    Text(
                        text = row.value,
                        style = MaterialTheme.typography.bodyMedium,
                        fontFamily = FontFamily.Monospace,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
