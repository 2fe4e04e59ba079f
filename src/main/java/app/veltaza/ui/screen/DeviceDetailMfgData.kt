/*
 * Renders one block per manufacturer record under a single heading. Each block shows the company
 * id as four-digit uppercase hex with its RadioDb name or a localized fallback, then any fields
 * BleAdParser decodes, then the raw payload. The raw bytes are spaced hex, or masked when demoMode
 * is set.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText
import app.veltaza.domain.MfgRecord
import app.veltaza.domain.RadioDb
import app.veltaza.domain.hexSpaced
import app.veltaza.domain.maskedRawBytes
import app.veltaza.radio.BleAdParser

import java.util.Locale

/** Manufacturer-specific data in the advertisement: company id and name,
 *  the decoded fields, and the raw bytes. */
@Composable
fun ColumnScope.DeviceDetailMfgData(mfg: List<MfgRecord>, demoMode: Boolean) {
    Section(LanguageText.text("ui.maker.data.inside.ad"))
    for (rec in mfg) {
        val name = RadioDb.company(rec.companyId) ?: LanguageText.text("ui.not.bluetooth.company.list")
        val t = LanguageText
        Meta(
            t.text("device.company", mapOf("id" to String.format(Locale.US, "0x%04X", rec.companyId))),
            "$name\n${t.text("device.company.about")}",
        )
        // Fields the parser knows how to decode for this record.
        for ((label, value) in BleAdParser.mfgDecodedFields(rec)) {
            Meta(label, value)
        }
        // Records with blank hex get no raw row. The byte count is half the hex length, so
        // "0A1B2C" is shown as 3 bytes.
        if (rec.dataHex.isNotBlank()) {
            Meta(
                t.text("device.raw", mapOf("n" to (rec.dataHex.length / 2).toString())),
                if (demoMode) maskedRawBytes(rec.dataHex, false) else hexSpaced(rec.dataHex),
                checkbox = true,
            )
        }
    }
}
