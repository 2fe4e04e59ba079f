package app.veltaza.ui.screen

import app.veltaza.domain.ListLine
import app.veltaza.domain.MacUtil
import app.veltaza.domain.Sighting

/**
 * A list row's subtitle: the text of [line], the address masked in demo mode, then the row's
 * status words, which the title leaves out while a subtitle shows.
 */
internal fun listSubtitle(device: Sighting, line: ListLine, signatureNames: List<String>, demoMode: Boolean, label: String?): String {
    val text = MacUtil.redactMacIn(device.listLineText(line, signatureNames, label), device.mac, demoMode)
    val crumbs = device.statusCrumbs()
    return if (crumbs.isEmpty()) text else if (text.isEmpty()) crumbs else "$text  $crumbs"
}
