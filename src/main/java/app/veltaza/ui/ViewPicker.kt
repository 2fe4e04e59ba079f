/*
 * Builds a scrolling sheet from rows of chips and two sliders, all drawn from the values passed
 * in. Each row goes through the generic PickerChoices, which needs only a selected test, a label
 * and a pick callback. That lets views, sorts, toggles and list lines share one layout. The
 * sliders keep a local drag value that resets whenever the incoming value changes, and they report
 * only on release, rounded to a multiple of five. Each sort choice pairs a ListSort with an
 * optional StrengthSort, so two menu entries map to STRENGTH and differ only by strength mode.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.ListLine
import app.veltaza.domain.ListSort
import app.veltaza.domain.StrengthSort
import app.veltaza.domain.ViewMode
import app.veltaza.ui.component.VeltazaFilterChip
import app.veltaza.ui.component.VeltazaSlider
import kotlin.math.roundToInt

/** The sort menu's choices: label key, list order and how strength reads. */
private val SORTS = listOf(
    Triple("ui.strongest.signal", ListSort.STRENGTH, StrengthSort.INSTANT),
    Triple("ui.strongest.avg.30s", ListSort.STRENGTH, StrengthSort.AVERAGE),
    Triple("ui.newest.heard", ListSort.NEWEST, null),
    Triple("ui.newest.alert", ListSort.NEWEST_ALERT, null),
    Triple("ui.newest.arrival", ListSort.ARRIVAL, null),
    Triple("ui.new.bottom", ListSort.FIRST_SEEN, null),
    Triple("sort.name", ListSort.NAME, null),
    Triple("ui.signatures.first", ListSort.SIGNATURES, null),
)

/**
 * Each list line option's label comes from its text key through LanguageText.
 */
private fun ListLine.label(): String = LanguageText.text(
    when (this) {
        ListLine.ADVERTISED_NAME -> "display.advertised"
        ListLine.NAME_AND_TYPE -> "display.name.type"
        ListLine.MAC -> "display.mac"
        ListLine.NONE -> "display.none"
    },
)

/**
 * The live display sheet under the scan-controls button: the view, the sort (with the averaging
 * window when strength is averaged), the brief hold, the display toggles and the two list lines.
 * It holds no setting itself: each choice goes straight to its callback and the sheet redraws
 * from the new state. The sheet scrolls within [maxSheetHeight].
 */
@Composable
fun ViewPicker(
    maxSheetHeight: Dp,
    viewMode: ViewMode,
    strengthSort: StrengthSort,
    listSort: ListSort,
    averageWindowSec: Int,
    decaySec: Int,
    showLivePath: Boolean,
    showRssiBar: Boolean,
    showFleetName: Boolean,
    showFrequency: Boolean,
    showSeenTimes: Boolean,
    listTitleLine: ListLine,
    listSubtitleLine: ListLine,
    onViewModeChange: (ViewMode) -> Unit,
    onSortChange: (ListSort, StrengthSort) -> Unit,
    onAverageWindowChange: (Int) -> Unit,
    onDecayChange: (Int) -> Unit,
    onShowLivePathChange: () -> Unit,
    onShowRssiBarChange: () -> Unit,
    onShowFleetNameChange: () -> Unit,
    onShowFrequencyChange: () -> Unit,
    onShowSeenTimesChange: () -> Unit,
    onListTitleLineChange: (ListLine) -> Unit,
    onListSubtitleLineChange: (ListLine) -> Unit,
) {
    // heightIn only caps the height, so a short sheet keeps its natural size.
    Surface(
        modifier = Modifier.fillMaxWidth().heightIn(max = maxSheetHeight),
        color = MaterialTheme.colorScheme.surfaceContainer,
        tonalElevation = 3.dp,
    ) {
        // The scroll sits inside the capped Surface, so content taller than maxSheetHeight scrolls
        // instead of being cut off.
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            PickerChoices("ui.view.label", ViewMode.entries, { it == viewMode }, { it.label() }, onViewModeChange)
            // A sort chip is selected when its ListSort matches and it either fixes no strength
            // mode or fixes the current one. For example, STRENGTH with AVERAGE lights only the
            // averaged entry. Entries with a null strength pass the current strengthSort through,
            // so picking NEWEST keeps AVERAGE.
            PickerChoices(
                "ui.sort.label", SORTS,
                { (_, sort, strength) -> sort == listSort && (strength == null || strength == strengthSort) },
                { LanguageText.text(it.first) },
                { (_, sort, strength) -> onSortChange(sort, strength ?: strengthSort) },
            )
            // This tests strengthSort alone, so the window slider stays visible after switching to
            // a non-strength sort while AVERAGE is kept.
            if (strengthSort == StrengthSort.AVERAGE) {
                PickerSlider(LanguageText.text("ui.window.label") + " · ${averageWindowSec}s", averageWindowSec, 5..120, onAverageWindowChange)
            }
            // A hold of 0 reads as off, and any other value shows its seconds.
            val hold = if (decaySec <= 0) LanguageText.text("ui.off.stale.after.only") else LanguageText.text("ui.brief.hold") + " · ${decaySec}s"
            // Both ends of 0..180 are multiples of five, so the rounded commit can reach 0 and
            // stays in range.
            PickerSlider(hold, decaySec, 0..180, onDecayChange)
            // Each toggle carries its own flag and a no-argument callback. Flipping the setting is
            // left to the caller.
            val toggles = listOf(
                Triple("display.live.path", showLivePath, onShowLivePathChange),
                Triple("display.rssi", showRssiBar, onShowRssiBarChange),
                Triple("ui.signature.names", showFleetName, onShowFleetNameChange),
                Triple("ui.frequency.label", showFrequency, onShowFrequencyChange),
                Triple("ui.first.last.seen", showSeenTimes, onShowSeenTimesChange),
            )
            // The chip shows selected from the flag, and a click only invokes that toggle's
            // callback.
            PickerChoices("ui.display.label", toggles, { it.second }, { LanguageText.text(it.first) }, { it.third() })
            PickerChoices("ui.title.line", ListLine.entries, { it == listTitleLine }, { it.label() }, onListTitleLineChange)
            // Title and subtitle pick from the same entries independently, so both can be set to
            // the same line.
            PickerChoices("ui.subtitle.line", ListLine.entries, { it == listSubtitleLine }, { it.label() }, onListSubtitleLineChange)
        }
    }
}

/** A titled row of chips, one per choice, the current one selected. */
@Composable
private fun <T> PickerChoices(titleKey: String, choices: List<T>, selected: (T) -> Boolean, label: (T) -> String, onPick: (T) -> Unit) {
    Text(LanguageText.text(titleKey), style = MaterialTheme.typography.titleSmall)
    // FlowRow wraps chips onto more lines when they do not fit the width.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        for (choice in choices) {
            // A click hands back the choice itself. Selection changes only when the caller's new
            // state comes back.
            VeltazaFilterChip(selected = selected(choice), onClick = { onPick(choice) }, label = { Text(label(choice)) })
        }
    }
}

/** A slider in whole seconds over [range], rounded to fives; the value is committed when the drag ends. */
@Composable
private fun PickerSlider(title: String, value: Int, range: IntRange, onCommit: (Int) -> Unit) {
    // Keyed on value, so a newly committed value from outside resets the thumb. Until then, drag
    // holds the raw dragged float.
    var drag by remember(value) { mutableFloatStateOf(value.toFloat()) }
    Text(title, style = MaterialTheme.typography.bodyMedium)
    // On release the value rounds to fives. For example, 37.4 / 5 = 7.48 → 7 → 35, and 118 / 5 =
    // 23.6 → 24 → 120.
    VeltazaSlider(
        value = drag,
        onValueChange = { drag = it },
        valueRange = range.first.toFloat()..range.last.toFloat(),
        onValueChangeFinished = { onCommit((drag / 5).roundToInt() * 5) },
    )
}
