/*
 * Builds the drone monitoring page from two cards. The first edits the Remote ID swarm trigger's
 * three numbers through sliders. Each change writes a copied AppSettings through
 * vm.updateSettings, and a button puts all three back to RemoteIdSwarm's defaults. The second card
 * turns the drone distance alert on or off and picks its band from a fixed list. droneNearPick
 * keeps the chosen band, while droneNearM holds the active one, with 0 meaning off.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RemoteIdSwarm
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaFilterChip
import app.veltaza.ui.component.VeltazaSlider
import app.veltaza.ui.component.VeltazaSwitch

/**
 * The drone monitoring topic: the Remote ID swarm trigger (new drones needed, the window they
 * arrive in, the cooldown before the next warning) and the drone distance alert with its band.
 * Values are kept inside the ranges [RemoteIdSwarm] and the drone distance alert accept.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SwarmMonitoringPage(settings: AppSettings, vm: VeltazaViewModel) {
    SectionCard(LanguageText.text("ui.swarm.section")) {
        Note(LanguageText.text("ui.swarm.note"))
        Text(LanguageText.text("ui.swarm.trigger"))
        Note(LanguageText.text("ui.swarm.min", mapOf("n" to "${settings.swarmMinIds}")))
        // steps counts the stops between the two ends, hence HI − LO − 1. For a range of 2 to 10
        // that gives 7 inner stops, one per whole count. Rounding the float keeps the saved value
        // an integer.
        VeltazaSlider(
            value = settings.swarmMinIds.toFloat(),
            onValueChange = { v -> vm.updateSettings { it.copy(swarmMinIds = Math.round(v)) } },
            valueRange = RemoteIdSwarm.MIN_IDS_LO.toFloat()..RemoteIdSwarm.MIN_IDS_HI.toFloat(),
            steps = RemoteIdSwarm.MIN_IDS_HI - RemoteIdSwarm.MIN_IDS_LO - 1,
        )
        Note(LanguageText.text("ui.swarm.window", mapOf("s" to "${settings.swarmWindowSec}")))
        // The value is snapped to a multiple of WINDOW_STEP and then clamped into the window
        // range. For example, with a step of 10, 47.3 becomes round(4.73) × 10 = 50. The step
        // count is the range divided by the step, minus one.
        VeltazaSlider(
            value = settings.swarmWindowSec.toFloat(),
            onValueChange = { v ->
                val step = RemoteIdSwarm.WINDOW_STEP
                vm.updateSettings { it.copy(swarmWindowSec = (Math.round(v / step) * step).coerceIn(RemoteIdSwarm.WINDOW_LO, RemoteIdSwarm.WINDOW_HI)) }
            },
            valueRange = RemoteIdSwarm.WINDOW_LO.toFloat()..RemoteIdSwarm.WINDOW_HI.toFloat(),
            steps = (RemoteIdSwarm.WINDOW_HI - RemoteIdSwarm.WINDOW_LO) / RemoteIdSwarm.WINDOW_STEP - 1,
        )
        Note(LanguageText.text("ui.swarm.quiet", mapOf("min" to "${settings.swarmQuietMin}")))
        // The cooldown slider works like the count slider, with one stop per whole minute in the
        // QUIET range.
        VeltazaSlider(
            value = settings.swarmQuietMin.toFloat(),
            onValueChange = { v -> vm.updateSettings { it.copy(swarmQuietMin = Math.round(v)) } },
            valueRange = RemoteIdSwarm.QUIET_LO.toFloat()..RemoteIdSwarm.QUIET_HI.toFloat(),
            steps = RemoteIdSwarm.QUIET_HI - RemoteIdSwarm.QUIET_LO - 1,
        )
        Note(LanguageText.text("ui.swarm.help"))
        // The reset changes only the three swarm values. The distance alert's settings stay as
        // they are.
        VeltazaActionButton({
            vm.updateSettings {
                it.copy(
                    swarmMinIds = RemoteIdSwarm.DEFAULT_MIN_IDS,
                    swarmWindowSec = RemoteIdSwarm.DEFAULT_WINDOW_SEC,
                    swarmQuietMin = RemoteIdSwarm.DEFAULT_QUIET_MIN,
                )
            }
        }) { Text(LanguageText.text("ui.swarm.reset")) }
    }
    SectionCard(LanguageText.text("ui.near.section")) {
        Note(LanguageText.text("ui.near.lead"))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.near.row"), Modifier.weight(1f))
            // Off keeps the picked band, so turning it on again restores it.
            VeltazaSwitch(settings.droneNearM != 0, { on ->
                vm.updateSettings { it.copy(droneNearM = if (on) it.droneNearPick else 0) }
            })
        }
        // FlowRow wraps the band chips onto further lines when the width runs out.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Choosing a band always sets droneNearPick, but changes droneNearM only while the
            // alert is on. Picking a band with the alert off therefore stores it for later without
            // turning the alert on.
            DRONE_NEAR_M.forEach { m ->
                VeltazaFilterChip(
                    selected = settings.droneNearPick == m,
                    onClick = { vm.updateSettings { it.copy(droneNearPick = m, droneNearM = if (it.droneNearM != 0) m else 0) } },
                    label = { Text(distanceLabel(m)) },
                )
            }
        }
        Note(LanguageText.text("ui.near.note"))
        // This extra note appears only while tagLocation is off.
        if (!settings.tagLocation) Note(LanguageText.text("ui.near.tag"))
    }
}

/** The drone distance bands the alert offers, in metres (DroneNear's distances). */
private val DRONE_NEAR_M = listOf(100, 250, 500, 1_000)

/**
 * Values of 1000 and up are shown in whole kilometres by integer division, so 1000 shows as 1.
 * Smaller bands are shown in metres.
 */
private fun distanceLabel(m: Int): String =
    if (m >= 1000) LanguageText.text("ui.near.km", mapOf("n" to "${m / 1000}")) else LanguageText.text("ui.near.m", mapOf("n" to "$m"))
