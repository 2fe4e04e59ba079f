package app.veltaza.ui.screen

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText

/**
 * The reports about one sit (path, debrief, export, compare), under a line naming the sit they
 * use; a tap hands the topic to [openTopic].
 */
@Composable
internal fun ReportTopicList(topicAvailablePlace: String, openTopic: (ReportTopic) -> Unit) {
    Text(topicAvailablePlace, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    ReportTopicRow(ReportTopic.PATH.title(), LanguageText.text("ui.view.path.selected.sit")) { openTopic(ReportTopic.PATH) }
    ReportTopicRow(ReportTopic.DEBRIEF.title(), LanguageText.text("ui.report.selected.sit")) { openTopic(ReportTopic.DEBRIEF) }
    ReportTopicRow(ReportTopic.EXPORT.title(), LanguageText.text("ui.export.file.selected.sit")) { openTopic(ReportTopic.EXPORT) }
    ReportTopicRow(ReportTopic.COMPARE.title(), LanguageText.text("ui.selected.sit.against.another")) { openTopic(ReportTopic.COMPARE) }
}
