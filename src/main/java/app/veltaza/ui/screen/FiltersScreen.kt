/*
 * Renders the filter screen as one scrolling column that shows either a topic menu (presets,
 * radios, the topic rows and a reset button) or the single page of a drilled-into topic. The
 * saveable topicName picks the page and also drives the top bar title, the back arrow, the
 * BackHandler and the scroll reset. Every filter edit goes through vm.updateFilter with a function
 * of the current FilterState. Reset and preset deletion wait for a confirming dialog whose
 * visibility is held in local state. The private value helpers build the short summary under each
 * topic row, while FilterQueryField and SignaturePickList are shared pieces used by the topic
 * pages.
 */
package app.veltaza.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.veltaza.domain.FilterLogic
import app.veltaza.domain.FilterPreset
import app.veltaza.domain.FilterState
import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText
import app.veltaza.ui.ClassGlyphs
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.nestedTabInsets
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.spectreSectionFill
import app.veltaza.ui.component.spectreTileEdge
import app.veltaza.ui.component.spectreTileFill
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf
import app.veltaza.ui.theme.phosphorActive

@Composable
internal fun PresetChip(
    name: String,
    selected: Boolean = false,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Compact chip: capped height and an 11sp label. Selected chips use the
    // section fill and the amber edge; long-press goes to [onLongClick].
    val container = if (selected) spectreSectionFill() else spectreTileFill()
    // The selected edge takes phosphorActive through nightIf with the current LocalNightMode, so
    // it follows night mode; unselected chips use the plain tile edge.
    val stroke = BorderStroke(
        1.dp,
        if (selected) phosphorActive.nightIf(LocalNightMode.current) else spectreTileEdge(),
    )
    Surface(
        color = container,
        shape = FilterChipDefaults.shape,
        border = stroke,
        modifier = modifier
            .heightIn(max = 32.dp)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
    ) {
        // One line with an ellipsis keeps a long preset name from growing the chip past its 32dp
        // height cap.
        Text(
            name,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun FilterTopicList(
    state: FilterState,
    arrivalsLearning: Boolean,
    onTopicClick: (FilterTopic) -> Unit,
    onToggle: (FilterTopic, Boolean) -> Unit,
) {
    // List order is the display order of the seven rows. Each pair holds a topic and its summary,
    // and a null summary means the row shows only its title.
    val rows = listOf(
        FilterTopic.MOVING to LanguageText.text("ui.loud.bluetooth.radios.stay"),
        FilterTopic.PLACES to LanguageText.text("ui.heard.another.place.last"),
        FilterTopic.ARRIVALS to
            if (state.arrivalsOnly && arrivalsLearning) LanguageText.text("ui.hides.radios.already.here")
            else LanguageText.text("ui.hides.radios.already.here.2"),
        FilterTopic.WHO to whoStaysValue(state),
        FilterTopic.CLASSES to classesValue(state),
        FilterTopic.SIGNATURES to signaturesValue(state),
        FilterTopic.FINE to fineValue(state),
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Topics that open a page get no switch (checked and onToggle are null), and a tap
        // navigates. For the other topics, tapping the row flips topic.isOn(state), which does the
        // same as the switch.
        rows.forEach { (topic, summary) ->
            FilterTopicRow(
                title = topic.title(),
                summary = summary,
                checked = if (topic.opensPage()) null else topic.isOn(state),
                onToggle = if (topic.opensPage()) null else ({ on -> onToggle(topic, on) }),
                drillIn = topic.opensPage(),
                onClick = {
                    if (topic.opensPage()) onTopicClick(topic)
                    else onToggle(topic, !topic.isOn(state))
                },
            )
        }
    }
}

@Composable
fun FiltersScreen(state: VeltazaUi, vm: VeltazaViewModel) {
    // Plain remember, so the typed preset name is not kept across process death the way topicName
    // is; the presets section reads it and writes it back through the setter.
    var saveName by remember { mutableStateOf("") }
    // A non-null value shows the delete confirmation dialog below; the presets section only
    // requests deletion by setting it.
    var deletePreset by remember { mutableStateOf<FilterPreset?>(null) }
    var confirmReset by remember { mutableStateOf(false) }

    val f = state.filter

    // The drilled-into topic, if any. `rememberSaveable` (topics are enums, stored
    // by name) so the page returns after process death rather than bouncing back
    // to the list.
    var topicName by rememberSaveable { mutableStateOf<String?>(null) }
    // The lookup also requires opensPage(), so a saved name that matches no entry, or matches a
    // topic without a page, resolves to null and the menu is shown.
    val topic = topicName?.let { name -> FilterTopic.entries.find { it.name == name && it.opensPage() } }

    // Back closes the open topic page instead of leaving the screen.
    BackHandler(enabled = topic != null) { topicName = null }

    // ONE scroll container for whichever page the Column is showing, reset to the
    // top whenever the page changes, so the topic menu opens at its top, not
    // wherever the previous page was scrolled to.
    val scroll = rememberScrollState()
    LaunchedEffect(topicName) { scroll.scrollTo(0) }

    Scaffold(
        contentWindowInsets = nestedTabInsets,
        topBar = {
            NestedTopBar(
                topic?.title() ?: LanguageText.text("tab.filters"),
                {
                    // The arrow appears only on a topic page and clears topicName, just as the
                    // BackHandler does.
                    if (topic != null) {
                        IconButton(onClick = { topicName = null }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // ── Topic menu ────────────────────────────────────────────────
            if (topic == null) {
                SectionCard(LanguageText.text("ui.presets.label")) {
                    // saveName is hoisted here and passed in with its setter, plus a setter for
                    // deletePreset so the dialog at screen level handles the confirmation.
                    PresetsSectionContent(state, f, vm, saveName, { saveName = it }, { deletePreset = it })
                }

                SectionCard(LanguageText.text("ui.radios.label")) {
                    RadiosSectionContent(f, vm)
                }

                // In onToggle, the inner `it` is the current FilterState given to updateFilter,
                // and item.setEnabled returns the new state for that topic and switch value.
                FilterTopicList(
                    state = f,
                    arrivalsLearning = state.arrivalsLearning,
                    onTopicClick = { topicName = it.name },
                    onToggle = { item, on -> vm.updateFilter { item.setEnabled(it, on) } },
                )

                // Reset first asks for confirmation; the filter only changes when the dialog's
                // confirm button is pressed.
                VeltazaActionButton({ confirmReset = true }) {
                    Text(LanguageText.text("ui.reset.filter"))
                }
            }

            // ── Topic: who stays (keep/hide) ──────────────────────────────
            if (topic == FilterTopic.WHO) {
                // The card title is hidden here because the top bar already shows topic.title() on
                // every topic page; the same pattern holds for the three pages below.
                SectionCard(LanguageText.text("ui.keep.hide"), showTitle = false) {
                    KeepHideSectionContent(f, vm)
                }
            }

            // ── Topic: signature classes ──────────────────────────────────
            if (topic == FilterTopic.CLASSES) {
                SectionCard(LanguageText.text("ui.selected.signature.classes"), showTitle = false) {
                    ClassesSectionContent(f, vm)
                }
            }

            // ── Topic: specific signatures (fleets) ───────────────────────
            if (topic == FilterTopic.SIGNATURES) {
                SectionCard(LanguageText.text("ui.selected.signatures"), showTitle = false) {
                    SignaturesSectionContent(state, f, vm)
                }
            }

            // ── Topic: fine match — name, vendor, signal floor, OR logic ──
            if (topic == FilterTopic.FINE) {
                SectionCard(LanguageText.text("ui.signal.name.mac.vendor"), showTitle = false) {
                    FineSectionContent(f, vm)
                }
            }
        }
    }

    // Confirming replaces the whole filter with a default FilterState() instead of clearing fields
    // one by one, and the dialog closes before the update is sent.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            confirmButton = {
                TextButton(onClick = { confirmReset = false; vm.updateFilter { FilterState() } }) { Text(LanguageText.text("ui.reset.label")) }
            },
            dismissButton = { TextButton(onClick = { confirmReset = false }) { Text(LanguageText.text("language.cancel")) } },
            title = { Text(LanguageText.text("ui.reset.filter.2")) },
            text = { Text(LanguageText.text("ui.clears.radios.classes.selected") + " " + LanguageText.text("ui.presets.saved.stay.live")) },
        )
    }

    // The preset is captured when the dialog opens, so confirming deletes by that preset's id.
    // Built-in and custom presets get different message keys, each with the name filled in.
    deletePreset?.let { preset ->
        AlertDialog(
            onDismissRequest = { deletePreset = null },
            confirmButton = {
                TextButton(onClick = { vm.deletePreset(preset.id); deletePreset = null }) { Text(LanguageText.text("ui.delete.label")) }
            },
            dismissButton = { TextButton(onClick = { deletePreset = null }) { Text(LanguageText.text("language.cancel")) } },
            title = { Text(LanguageText.text("ui.delete.preset")) },
            text = {
                Text(
                    if (preset.isBuiltIn)
                        LanguageText.text("filters.delete.stock", mapOf("name" to preset.name))
                    else
                        LanguageText.text("filters.delete.custom", mapOf("name" to preset.name)),
                )
            },
        )
    }
}

// One row of the topic menu: title and summary, an optional switch, and an
// arrow when the topic opens its own page.
@Composable
private fun FilterTopicRow(
    title: String,
    summary: String?,
    checked: Boolean?,
    onToggle: ((Boolean) -> Unit)?,
    onClick: () -> Unit,
    drillIn: Boolean,
) {
    // Only the text column and the arrow call onClick. The switch reports through onToggle alone,
    // so the two paths never fire together for one tap.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onClick),
            ) {
                Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                // A summary that is null or blank draws nothing, so the row collapses to its
                // title.
                summary?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The switch needs both a value and a handler; page topics pass null for both and show
            // only the arrow.
            if (checked != null && onToggle != null) {
                VeltazaSwitch(checked = checked, onCheckedChange = onToggle)
                // The gap appears only when a switch and an arrow sit side by side.
                if (drillIn) Spacer(Modifier.width(4.dp))
            }
            if (drillIn) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.clickable(onClick = onClick),
                )
            }
        }
    }
}

/**
 * Joins the label of each enabled keep or hide flag in a fixed order with " · ". For example,
 * hideMine and hideNearOwner give two labels joined by " · ". With no flag set, the empty string
 * becomes null.
 */
private fun whoStaysValue(f: FilterState): String? {
    val parts = buildList {
        if (f.namedOnly) add(LanguageText.text("ui.keep.signature.matches.only"))
        if (f.watchedOnly) add(LanguageText.text("ui.keep.watched.only"))
        if (f.customNamesOnly) add(LanguageText.text("ui.keep.named.only"))
        if (f.hideMine) add(LanguageText.text("ui.hide.mine"))
        if (f.hideFastPairAccountKey) add(LanguageText.text("ui.fast.pair"))
        if (f.hideRandomizedBle) add(LanguageText.text("ui.hide.randomized.ble"))
        if (f.hideNearOwner) add(LanguageText.text("ui.hide.near.owner"))
        if (f.hideAwayOwner) add(LanguageText.text("ui.hide.away.owner"))
    }.joinToString(" · ")
    return parts.ifBlank { null }
}

/**
 * Returns null when the class filter is off or no class is chosen. With excludeClasses true and
 * three classes, it gives the hide label followed by " · 3".
 */
private fun classesValue(f: FilterState): String? {
    if (!f.useClassFilter) return null
    val size = f.classes.size
    if (size == 0) return null
    return LanguageText.text(if (f.excludeClasses) "ui.hide.these" else "ui.show.only") + " · " + size
}

/**
 * The show check runs first, so if both signatureShowOn and signatureHideOn are true, the summary
 * reports show mode. A mode with zero selected signatures still yields null.
 */
private fun signaturesValue(f: FilterState): String? {
    val mode = when {
        f.signatureShowOn() -> LanguageText.text("ui.show.only")
        f.signatureHideOn() -> LanguageText.text("ui.hide.these")
        else -> return null
    }
    val size = f.selectedSignatureIds().size
    if (size == 0) return null
    return "$mode · $size"
}

/**
 * Only a floor above -100 counts: rssiMin = -70 adds "-70 dBm", while -100 or lower adds nothing.
 * OR logic adds a label and AND does not, so an all-default filter gives null.
 */
private fun fineValue(f: FilterState): String? {
    val parts = buildList {
        if (f.rssiMin > -100) add("${f.rssiMin} dBm")
        if (f.nameQuery.isNotBlank()) add(LanguageText.text("ui.name.label"))
        if (f.ouiQuery.isNotBlank()) add(LanguageText.text("ui.vendor.label"))
        if (f.logic == FilterLogic.OR) add(LanguageText.text("filters.or"))
    }.joinToString(" · ")
    return parts.ifBlank { null }
}

/**
 * Text field backed by a [FilterQueryDraft]: it shows the draft's text, takes
 * outside changes of [initialText] through [FilterQueryDraft.observe], and
 * passes an edit on to [onTextChange] only when the draft accepts it.
 */
@Composable
internal fun FilterQueryField(
    initialText: String,
    onTextChange: (String) -> Unit,
    label: String,
) {
    // The draft is created once from the first initialText; later values reach it only through
    // observe in the SideEffect.
    val draft = remember { FilterQueryDraft(initialText) }
    var shown by remember { mutableStateOf(draft.text) }
    // SideEffect runs after each successful composition, so an outside change to initialText is
    // handed to the draft, and shown is updated only if the draft's text actually moved.
    SideEffect {
        draft.observe(initialText)
        if (shown != draft.text) shown = draft.text
    }
    VeltazaOutlinedField(
        value = shown,
        onValueChange = { next ->
            if (draft.edit(next)) {
                shown = draft.text
                onTextChange(next)
            }
        },
        label = label,
    )
}

// ── Signature picker: class → expand → fleets ───────────────────────────────
@Composable
internal fun SignaturePickList(
    fleets: List<Fleet>,
    selectedIds: Set<String>,
    header: String,
    onToggle: (fleetId: String, checked: Boolean) -> Unit,
) {
    // Recomputed only when fleets changes. Fleets are grouped by folded kind, groups are sorted by
    // lowercase class label and fleets within a group by lowercase name, so ordering ignores case.
    val grouped = remember(fleets) {
        fleets.groupBy { it.kind.folded() }
            .toList()
            .sortedBy { it.first.label().lowercase() }
            .map { (cls, list) -> cls to list.sortedBy { it.name.lowercase() } }
    }
    // Classes with something already ticked open by default; the rest stay collapsed.
    val expanded = remember {
        // Unkeyed remember: the open set is seeded from selectedIds only on first composition, so
        // classes that gain a selection later do not open by themselves. Entries are class names.
        mutableStateOf(grouped.filter { (_, fs) -> fs.any { it.id in selectedIds } }.map { it.first.name }.toSet())
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(header, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        grouped.forEach { (cls, classFleets) ->
            val open = cls.name in expanded.value
            // Counts the ticked fleets in this class; it drives both the count text and the
            // primary colour.
            val selectedHere = classFleets.count { it.id in selectedIds }
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Tapping the header adds or removes this class name from the open set,
                    // toggling it.
                    expanded.value = if (open) expanded.value - cls.name else expanded.value + cls.name
                }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(ClassGlyphs.of(cls), null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(8.dp))
                Text(cls.label(), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                // For 2 of 5 fleets ticked in an open class this reads "▾  2/5"; a collapsed class
                // with none ticked reads "▸  5".
                Text(
                    (if (open) "▾  " else "▸  ") + (if (selectedHere > 0) "$selectedHere/" else "") + classFleets.size,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (selectedHere > 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Fleet rows appear only for open classes and are indented under the header. Each
            // switch reports the fleet id and its new value, and the selection itself stays with
            // the caller through selectedIds.
            if (open) classFleets.forEach { fleet ->
                val checked = fleet.id in selectedIds
                Row(modifier = Modifier.padding(start = 24.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(fleet.name, modifier = Modifier.weight(1f))
                    VeltazaSwitch(checked = checked, onCheckedChange = { onToggle(fleet.id, it) })
                }
            }
        }
    }
}
