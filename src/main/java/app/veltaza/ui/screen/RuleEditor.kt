/*
 * Edits one MatchRule without changing it: every control hands a copy with one field replaced to
 * onChange. The view reads only from rule, so an edit shows once the caller passes the new rule
 * back in. The top row holds the kind menu, the enabled switch and delete. Below it, the kind
 * decides which of text, companyId and dataPrefixHex are shown. kindLabel supplies the menu's
 * wording.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MatchRule
import app.veltaza.domain.RuleKind
import app.veltaza.ui.component.VeltazaDropdownField
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch

/**
 * One rule of the signature editor: its kind, the fields that kind reads (text, company id, data
 * prefix), the switch that keeps it from matching while off, and its delete button. Every edit
 * hands a new rule to [onChange].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RuleEditor(rule: MatchRule, onChange: (MatchRule) -> Unit, onDelete: () -> Unit) {
    // Whether the kind menu is open. It is remembered per editor and is closed after a pick or a
    // dismiss.
    var menu by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the menu whatever width the switch and the delete button leave
            // over.
            ExposedDropdownMenuBox(expanded = menu, onExpandedChange = { menu = it }, modifier = Modifier.weight(1f)) {
                VeltazaDropdownField(label = LanguageText.text("ui.kind.label"), value = kindLabel(rule.kind), expanded = menu)
                ExposedDropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // The menu lists every RuleKind entry. Picking one copies only kind, so text,
                    // companyId and dataPrefixHex keep their old values even where the new kind
                    // shows no field for them.
                    RuleKind.entries.forEach { kind ->
                        DropdownMenuItem(text = { Text(kindLabel(kind)) }, onClick = { onChange(rule.copy(kind = kind)); menu = false })
                    }
                }
            }
            // Turning the switch off only sets enabled to false in the copy; the rule's other
            // fields stay as they are.
            VeltazaSwitch(checked = rule.enabled, onCheckedChange = { onChange(rule.copy(enabled = it)) })
            // onDelete is passed through unchanged; removing the rule is up to the caller.
            IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, LanguageText.text("ui.delete.rule")) }
        }
        // HIDDEN_SSID shows no field. The two manufacturer kinds read the company id, and
        // MANUFACTURER_DATA adds a hex prefix. SERVICE_DATA uses text for the service UUID and
        // dataPrefixHex for the hex it looks for. The else branch gives every other kind the one
        // text field.
        when (rule.kind) {
            RuleKind.HIDDEN_SSID -> Unit
            RuleKind.MANUFACTURER_ID -> CompanyField(rule, onChange)
            RuleKind.MANUFACTURER_DATA -> {
                CompanyField(rule, onChange)
                VeltazaOutlinedField(rule.dataPrefixHex, { onChange(rule.copy(dataPrefixHex = it)) }, LanguageText.text("ui.data.prefix.hex"))
            }
            RuleKind.SERVICE_DATA -> {
                VeltazaOutlinedField(rule.text, { onChange(rule.copy(text = it)) }, LanguageText.text("ui.service.uuid.empty.any"))
                VeltazaOutlinedField(rule.dataPrefixHex, { onChange(rule.copy(dataPrefixHex = it)) }, LanguageText.text("ui.contains.hex"))
            }
            else -> VeltazaOutlinedField(rule.text, { onChange(rule.copy(text = it)) }, LanguageText.text("ui.value.label"))
        }
    }
}

/** The company id as hex; the typed text is kept while it is being edited, and an unreadable one counts as 0. */
@Composable
private fun CompanyField(rule: MatchRule, onChange: (MatchRule) -> Unit) {
    // The text is seeded once from companyId, as four hex digits, with 0 shown empty. For example,
    // 76 shows as "004C". Each edit parses the trimmed text after one leading "0x" or "0X":
    // "0x004c" gives 76, and "zz" or "" gives 0. The typed text stays as entered.
    var text by remember { mutableStateOf(if (rule.companyId == 0) "" else "%04X".format(rule.companyId)) }
    VeltazaOutlinedField(
        value = text,
        onValueChange = {
            text = it
            onChange(rule.copy(companyId = it.trim().removePrefix("0x").removePrefix("0X").toIntOrNull(16) ?: 0))
        },
        label = LanguageText.text("ui.company.id.hex"),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * As an expression with no else branch, this when must name every RuleKind. MAC_PREFIX and
 * HIDDEN_SSID show their enum names rather than translated text.
 */
private fun kindLabel(kind: RuleKind): String = when (kind) {
    RuleKind.OUI -> LanguageText.text("ui.oui.vendor.prefix")
    RuleKind.NAME_CONTAINS -> LanguageText.text("ui.name.contains")
    RuleKind.NAME_GLOB -> LanguageText.text("ui.name.glob")
    RuleKind.SERVICE_UUID -> LanguageText.text("ui.service.uuid")
    RuleKind.SERVICE_DATA -> LanguageText.text("ui.service.data")
    RuleKind.MANUFACTURER_ID -> LanguageText.text("ui.manufacturer.id")
    RuleKind.MANUFACTURER_DATA -> LanguageText.text("ui.manufacturer.data")
    RuleKind.RADIO_KIND -> LanguageText.text("ui.radio.kind")
    RuleKind.VENDOR_IE_OUI -> LanguageText.text("ui.vendor.ie.oui")
    RuleKind.APPEARANCE -> LanguageText.text("ui.appearance.code")
    RuleKind.MAC_PREFIX, RuleKind.HIDDEN_SSID -> kind.name
}
