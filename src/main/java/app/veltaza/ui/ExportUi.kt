/*
 * Holds an immutable snapshot of an export's on-screen state: progress, message, the share Intent,
 * and the error, notice and follow-up texts.
 */
package app.veltaza.ui

import android.content.Intent
import app.veltaza.domain.LanguageText

/**
 * The defaults describe an idle export, and the shareTitle default calls LanguageText on each
 * construction that leaves it out.
 */
data class ExportUi(
    val active: Boolean = false,
    val progress: Float = 0f,
    val spinner: Boolean = false,
    val message: String = "",
    val share: Intent? = null,
    val shareTitle: String = LanguageText.text("ui.export.veltaza.logs"),
    val error: String? = null,
    val errorTitle: String? = null,
    val cleared: Boolean = false,
    val saved: Boolean = false,
    val noticeTitle: String? = null,
    val noticeMessage: String? = null,
    val followUpTitle: String? = null,
    val followUpMessage: String? = null,
    val updateApp: Boolean = false,
)
