/*
 * Edits a signature's decode map on a draft held in local state. The draft covers which payload is
 * read, the company or service that identifies it, and the list of fields, each with a label,
 * offset and length. Nothing reaches the signature until Save, which copies the draft into the
 * given fleet, or drops the decode when no field is left; Back and the arrow discard the draft.
 * Field rows are keyed by their generated id, and the number fields keep their own text, so typing
 * and deleting stay with the right field.
 */
package app.veltaza.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.DecodeField
import app.veltaza.domain.DecodeSource
import app.veltaza.domain.Fleet
import app.veltaza.domain.FleetDecode
import app.veltaza.domain.LanguageText
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaFilterChip
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.nestedTabInsets
import java.util.UUID

/**
 * The decode page of the signature editor: where the payload is read (a company's manufacturer
 * data or a service's data) and the fields taken from it, each a label over bytes at an offset.
 * [onSave] hands [initial] back with its decode (none once no field is left); back or the arrow
 * leave it as it was ([onClose]).
 */
@Composable
internal fun DecodeFieldsScreen(initial: Fleet, onSave: (Fleet) -> Unit, onClose: () -> Unit) {
    // Keyed on initial, so a different signature restarts the draft; a fleet without a decode
    // starts from an empty company-data map.
    var decode by remember(initial) { mutableStateOf(initial.decode ?: FleetDecode(source = DecodeSource.COMPANY)) }
    // System Back discards the draft, as the arrow does.
    BackHandler(onBack = onClose)
    Scaffold(
        contentWindowInsets = nestedTabInsets,
        topBar = {
            NestedTopBar(LanguageText.text("ui.decode.fields")) {
                // Company data can be saved without a company id, which is optional, while service
                // data waits for a UUID.
                IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, LanguageText.text("chrome.back")) }
                // A service-data map needs its service.
                TextButton(
                    onClick = { onSave(initial.copy(decode = decode.takeIf { it.fields.isNotEmpty() })) },
                    enabled = decode.source == DecodeSource.COMPANY || !decode.serviceUuid.isNullOrBlank(),
                ) { Text(LanguageText.text("ui.save.label")) }
            }
        },
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SectionCard(LanguageText.text("ui.source.label")) {
                Hint("ui.map.cleartext.ble.bytes")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Switching the source keeps the company id and service UUID already entered,
                    // so switching back restores them.
                    listOf(DecodeSource.COMPANY to "ui.manufacturer.label", DecodeSource.SERVICE_DATA to "ui.service.data").forEach { (source, label) ->
                        VeltazaFilterChip(selected = decode.source == source, onClick = { decode = decode.copy(source = source) }, label = { Text(LanguageText.text(label)) })
                    }
                }
                if (decode.source == DecodeSource.COMPANY) {
                    // The text is kept apart from the parsed id so that partial input stays
                    // visible. A stored id shows as four upper-case hex digits, so 76 shows as
                    // 004C.
                    var company by remember { mutableStateOf(decode.companyId?.let { "%04X".format(it) }.orEmpty()) }
                    VeltazaOutlinedField(company, {
                        company = it
                        // The text is read as hex with an optional 0x prefix, so 0x004c becomes
                        // 76; text that is not hex sets the id to null.
                        decode = decode.copy(companyId = it.trim().removePrefix("0x").removePrefix("0X").toIntOrNull(16))
                    }, LanguageText.text("ui.company.id"))
                    Hint("ui.optional.byte.0.first")
                } else {
                    // Blank input is stored as null, and that is what keeps Save disabled for
                    // service data.
                    VeltazaOutlinedField(decode.serviceUuid.orEmpty(), { decode = decode.copy(serviceUuid = it.trim().ifEmpty { null }) }, LanguageText.text("ui.service.uuid"))
                    Hint("ui.required.16.bit.feaa")
                }
            }
            SectionCard(LanguageText.text("ui.fields.label")) {
                // Each row captures its index, so an edit or a delete replaces or removes the
                // field at that position in the current list.
                decode.fields.forEachIndexed { index, field ->
                    // Keyed on the field, so a delete does not hand one field's typed text to the next.
                    key(field.id) {
                        // change rebuilds the list with only the field at this index replaced.
                        val change = { next: DecodeField -> decode = decode.copy(fields = decode.fields.toMutableList().apply { set(index, next) }) }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            VeltazaOutlinedField(field.label, { change(field.copy(label = it)) }, LanguageText.text("ui.label.label"), Modifier.weight(1f))
                            IconButton(
                                onClick = { decode = decode.copy(fields = decode.fields.filterIndexed { i, _ -> i != index }) },
                                content = deleteFieldIcon,
                            )
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            ByteCountField(field.offset, "ui.offset.label", Modifier.weight(1f)) { change(field.copy(offset = it)) }
                            ByteCountField(field.length, "ui.length.label", Modifier.weight(1f)) { change(field.copy(length = it)) }
                        }
                    }
                }
                // A new field gets a random UUID as its row key and starts with a blank label at
                // offset 0; its length is DecodeField's default.
                VeltazaActionButton(
                    onClick = { decode = decode.copy(fields = decode.fields + DecodeField(id = UUID.randomUUID().toString(), label = "", offset = 0)) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(LanguageText.text("ui.add.field")) }
            }
        }
    }
}

/** A byte offset or length; the typed text is kept while it is being edited, and an unreadable one counts as 0. */
@Composable
private fun ByteCountField(value: Int, labelKey: String, modifier: Modifier, onChange: (Int) -> Unit) {
    // Remembered without a key, so the text is seeded from value once and then follows the typing
    // rather than later outside changes; the keyed row keeps it tied to its field.
    var text by remember { mutableStateOf(value.toString()) }
    // Every keystroke passes a number up: 12 gives 12, while blank or non-numeric text such as a
    // gives 0, and the typed text stays shown.
    VeltazaOutlinedField(text, { text = it; onChange(it.trim().toIntOrNull() ?: 0) }, LanguageText.text(labelKey), modifier)
}

/**
 * Small muted text for the explanations under the inputs.
 */
@Composable
private fun Hint(key: String) {
    Text(LanguageText.text(key), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
