package app.veltaza.ui.screen

import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi

/** Which sit the sit reports use: the open one, else the selected saved one, else the last 15 minutes. */
internal fun usingSitLabel(ui: VeltazaUi): String {
    val name = ui.sit.open?.name
        ?: ui.sit.closed.firstOrNull { it.id == ui.sit.selectedId }?.name
        ?: LanguageText.text("ui.last.15.minutes")
    return LanguageText.text("reports.using", mapOf("name" to name))
}
