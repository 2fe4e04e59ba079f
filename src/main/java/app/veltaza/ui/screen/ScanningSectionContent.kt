/*
 * Renders the scanning part of the settings screen as a column section: a scan intensity slider, a
 * battery floor switch with "slow at" and "stop at" chips, a Wi-Fi throttling caption, and
 * switches that mirror Android-controlled states. App settings are changed only through
 * vm.updateSettings with a copy of the current AppSettings, so the screen redraws from the new
 * settings it is given. The OS-controlled states live in remembered Compose state that is read
 * once on first composition and again on every ON_RESUME. Those switches never change anything
 * themselves; they only open a dialog, and the dialog's confirm button launches an Android
 * settings screen.
 */
package app.veltaza.ui.screen

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.veltaza.domain.AppSettings
import app.veltaza.domain.BatteryFloor
import app.veltaza.domain.LanguageText
import app.veltaza.domain.ScanIntensity
import app.veltaza.radio.WifiRadio
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSlider
import app.veltaza.ui.component.VeltazaSwitch
import app.veltaza.ui.component.StableCaption

/**
 * Implements a composable function type taking a ColumnScope, so an instance can be handed to any
 * caller that expects a column section body; all inputs are fixed constructor values.
 */
internal class ScanningSectionContent(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
    private val uiState: VeltazaUi,
    private val context: Context,
) : @Composable (ColumnScope) -> Unit {

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke(scope: ColumnScope): Unit = with(scope) {
        // A when used as a value without an else must cover every ScanIntensity entry, so adding
        // an entry fails to compile until it gets a label here.
        val intensityLabel = when (settings.intensity) {
            ScanIntensity.SAVER -> LanguageText.text("ui.battery.saver")
            ScanIntensity.BALANCED -> LanguageText.text("ui.balanced.label")
            ScanIntensity.PERFORMANCE -> LanguageText.text("ui.high.performance")
        }
        Text("Scan intensity  ·  $intensityLabel")
        // The slider position is the enum ordinal: range 0..2 with steps = 1 gives three stops, 0,
        // 1 and 2. On a change, the float is truncated and clamped before indexing entries, so 2f
        // selects entries[2] and no position can go out of bounds. A fourth intensity would need a
        // wider range, one more step and a larger clamp.
        VeltazaSlider(
            value = settings.intensity.ordinal.toFloat(),
            onValueChange = { v ->
                val level = ScanIntensity.entries[v.toInt().coerceIn(0, 2)]
                vm.updateSettings { it.copy(intensity = level) }
            },
            valueRange = 0f..2f,
            steps = 1,
        )
        Text(
            LanguageText.text("ui.wi.fi.reads.every"),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            LanguageText.text("ui.battery.icons.yellow"),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Battery floor: an on/off switch plus "slow at" and "stop at" percentage choices.
        val floorShownSlow = BatteryFloor.nearest(settings.batterySlowPct, BatteryFloor.SLOW_CHOICES)
        // The chips compare against these snapped values, not the raw stored percentages, so what
        // is selected and labelled follows BatteryFloor.nearest.
        val floorShownStop = BatteryFloor.nearest(settings.batteryStopPct, BatteryFloor.STOP_CHOICES)
        // With both set and stop at or above slow, the stop level is reached first, so "slow at" is dimmed.
        val slowOverridden = settings.batteryFloor &&
            floorShownStop > 0 && floorShownSlow > 0 && floorShownStop >= floorShownSlow
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.battery.floor"), modifier = Modifier.weight(1f))
            // Turning the floor off keeps the stored percentages; the chips below only become
            // disabled, so turning it back on restores the earlier choices.
            VeltazaSwitch(
                checked = settings.batteryFloor,
                onCheckedChange = { v -> vm.updateSettings { it.copy(batteryFloor = v) } },
            )
        }
        Text(
            LanguageText.text("ui.battery.floor.note"),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The slow row is normal colour only when the floor is on and not overridden. For example,
        // floor on with slow 30 and stop 30 gives stop >= slow, so this row is dimmed. A shown
        // value of 0 on either side never counts as overriding.
        Text(
            "${LanguageText.text("ui.battery.slow.at")}  ·  ${BatteryFloor.choiceLabel(floorShownSlow)}",
            color = if (settings.batteryFloor && !slowOverridden) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Slow chips use the same enabled rule as the label. A click stores the raw choice p,
            // which nearest then maps back to itself.
            BatteryFloor.SLOW_CHOICES.forEach { p ->
                FilterChip(
                    selected = floorShownSlow == p,
                    onClick = { vm.updateSettings { it.copy(batterySlowPct = p) } },
                    enabled = settings.batteryFloor && !slowOverridden,
                    label = { Text(BatteryFloor.choiceLabel(p)) },
                )
            }
        }
        Text(
            "${LanguageText.text("ui.battery.stop.at")}  ·  ${BatteryFloor.choiceLabel(floorShownStop)}",
            color = if (settings.batteryFloor) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Stop chips depend only on the floor switch, so stop can be raised to or above slow
            // at any time; that then disables the slow chips.
            BatteryFloor.STOP_CHOICES.forEach { p ->
                FilterChip(
                    selected = floorShownStop == p,
                    onClick = { vm.updateSettings { it.copy(batteryStopPct = p) } },
                    enabled = settings.batteryFloor,
                    label = { Text(BatteryFloor.choiceLabel(p)) },
                )
            }
        }

        // Wi-Fi throttling status line; a blank hint still keeps its height.
        val wstat = uiState.throttleHint
        StableCaption(wstat.ifBlank { " " }, LanguageText.text("ui.wi.fi.waiting.os"), LanguageText.text("ui.wi.fi.scanning"), LanguageText.text("ui.wi.fi.next.99s"), " ")

        // The OS-controlled states are re-read every time the screen resumes.
        val lifecycleOwner = LocalLifecycleOwner.current
        // These initial reads run once, when the section first enters composition. After that,
        // only the resume observer below updates them.
        var throttled       by remember { mutableStateOf(WifiRadio.osScanThrottled(context)) }
        var backgroundAllowed  by remember { mutableStateOf(isBackgroundUsageAllowed    (context)) }
        var batteryExempt      by remember { mutableStateOf(isIgnoringBatteryOptimizations(context)) }
        var showDialog         by remember { mutableStateOf(false) }
        // A null value means no battery dialog is showing; a non-null value picks which gate the
        // shared dialog describes.
        var batteryTarget      by remember { mutableStateOf<BatteryAndroidGate?>(null) }
        // Keyed on the lifecycle owner: if the owner changes, the observer is removed from the old
        // lifecycle and added to the new one. When an observer is added to an already-resumed
        // lifecycle, it is sent the catch-up events, including ON_RESUME, so the three values are
        // re-read at once.
        DisposableEffect(lifecycleOwner) {
            val obs = LifecycleEventObserver { _, ev ->
                if (ev == Lifecycle.Event.ON_RESUME) {
                    throttled = WifiRadio.osScanThrottled(context)
                    backgroundAllowed = isBackgroundUsageAllowed(context)
                    batteryExempt = isIgnoringBatteryOptimizations(context)
                }
            }
            lifecycleOwner.lifecycle.addObserver(obs)
            // Removing the observer on dispose stops it from writing to state of a section that
            // has left the composition.
            onDispose { lifecycleOwner.lifecycle.removeObserver(obs) }
        }

        // Toggling only opens an explanation dialog; the switch follows the OS state.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.faster.wi.fi.ap"), modifier = Modifier.weight(1f))
            // The new checked value is ignored. The switch keeps showing the last OS reading until
            // the user returns from settings and ON_RESUME reads it again.
            VeltazaSwitch(
                checked = throttled.not(),   // ON = faster (the not-throttled tier)
                onCheckedChange = { showDialog = true },
            )
        }
        StableCaption(
            when {
                // The version check comes first, so phones below Android R always get this text
                // whatever throttled holds. The three texts passed after the current one are every
                // text this caption can show.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> LanguageText.text("ui.phone.older.than.android")
                !throttled -> LanguageText.text("ui.new.access.point.list")
                else       -> LanguageText.text("ui.off.android.limiting.wi")
            },
            LanguageText.text("ui.phone.older.than.android"),
            LanguageText.text("ui.new.access.point.list"),
            LanguageText.text("ui.off.android.limiting.wi"),
        )

        if (showDialog) {
            AlertDialog(
                onDismissRequest = { showDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        context.startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).apply {
                            // startActivity from a Context that may not be an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK; without it, Android throws when no activity
                            // task is available.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        showDialog = false
                    }) { Text(LanguageText.text("ui.open.developer.options")) }
                },
                dismissButton = {
                    TextButton(onClick = { showDialog = false }) { Text(LanguageText.text("ui.not.now")) }
                },
                title = {
                    Text(LanguageText.text("ui.faster.wi.fi.ap"))
                },
                text = {
                    // As in the caption above, an older phone cannot tell the throttling state.
                    Text(
                        when {
                            // This uses the same check order as the caption, so the dialog body
                            // and the caption always describe the same case.
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> LanguageText.text("ui.phone.older.than.android.2")
                            !throttled -> LanguageText.text("ui.opens.developer.options.turn.2")
                            else -> LanguageText.text("ui.opens.developer.options.turn")
                        }
                    )
                },
            )
        }

        // Switches reflecting Android's battery settings; tapping one opens a confirmation dialog.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.allow.background.usage"), modifier = Modifier.weight(1f))
            // Like the throttling switch, this only records which dialog to show. The checked
            // state changes only after a resume re-reads the OS setting.
            VeltazaSwitch(
                checked = backgroundAllowed,
                onCheckedChange = { batteryTarget = BatteryAndroidGate.BACKGROUND },
            )
        }
        Text(
            LanguageText.text("ui.opens.app.s.battery"),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.unrestricted.battery"), modifier = Modifier.weight(1f))
            // Uses the same pattern with the other gate value; both switches share the single
            // dialog below, which branches on batteryTarget.
            VeltazaSwitch(
                checked = batteryExempt,
                onCheckedChange = { batteryTarget = BatteryAndroidGate.UNRESTRICTED },
            )
        }
        Text(
            LanguageText.text("ui.opens.same.battery.page"),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // One confirmation dialog for both battery switches.
        batteryTarget?.let { which ->
            val isBackground = which == BatteryAndroidGate.BACKGROUND
            // Both gates launch the same ignoringBatteryOptimizationsIntent. Only the title and
            // body differ between them.
            AlertDialog(
                onDismissRequest = { batteryTarget = null },
                confirmButton = {
                    TextButton(onClick = {
                        context.startActivity(ignoringBatteryOptimizationsIntent(context))
                        batteryTarget = null
                    }) { OpenAndroidSettingsText() }
                },
                dismissButton = {
                    TextButton(onClick = { batteryTarget = null }) { Text(LanguageText.text("ui.not.now")) }
                },
                title = {
                    Text(
                        if (isBackground) LanguageText.text("ui.allow.background.usage")
                        else LanguageText.text("ui.unrestricted.battery"),
                    )
                },
                text = {
                    Text(
                        if (isBackground) LanguageText.text("ui.opens.veltaza.s.battery")
                        else LanguageText.text("ui.choose.unrestricted.some.phones"),
                    )
                },
            )
        }
    }
}
