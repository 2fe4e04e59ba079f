package app.veltaza.ui.screen

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.veltaza.domain.HuntHeat
import app.veltaza.domain.LanguageText
import app.veltaza.domain.ListLine
import app.veltaza.domain.MacUtil
import app.veltaza.domain.Palette
import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.RadioClassBadge
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.TrendMark
import app.veltaza.ui.component.rssiColor
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf

/**
 * One radio of the live list and of the By class view: a card that opens the radio when tapped
 * and flashes while its key is in [flashKeys]. It shows the class badge, the title line, the
 * trend and the reading (with the average when strength is averaged over [windowMs]), then as
 * the display settings ask the subtitle, the radio fact, the seen times, the arrival age, the
 * chips and a signal bar.
 */
@Composable
fun OutlineRadioRow(
    s: Sighting,
    vm: VeltazaViewModel,
    onOpen: (Sighting) -> Unit,
    sort: StrengthSort,
    windowMs: Long,
    showBar: Boolean,
    showNewAge: Boolean,
    showFleet: Boolean,
    showFrequency: Boolean,
    showSeenTimes: Boolean,
    now: Long,
    flashKeys: Set<String>,
    titleLine: ListLine,
    subtitleLine: ListLine,
    demoMode: Boolean,
    alertedKeys: Set<String>,
) {
    val night = LocalNightMode.current
    val fleetId = s.fleetIds.firstOrNull()
    val color = nightIf(
        if (fleetId != null) Color(Palette.color(vm.fleetColor(fleetId))) else rssiColor(if (Rssi.measured(s.rssi)) s.rssi else -100),
        night,
    )
    val flash = s.key in flashKeys
    val surface by animateColorAsState(
        targetValue = if (flash) MaterialTheme.colorScheme.primary.copy(alpha = 0.38f) else MaterialTheme.colorScheme.surface,
        animationSpec = tween(durationMillis = if (flash) 90 else 280),
        label = "alertFlash",
    )
    val names = s.fleetIds.map { vm.fleetName(it) }
    val label = vm.watchLabelFor(s.key)
    Surface(Modifier.fillMaxWidth().clickable { onOpen(s) }, shape = RoundedCornerShape(14.dp), color = surface) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioClassBadge(fleetId?.let { vm.fleetKind(it) }, color)
                Spacer(Modifier.width(8.dp))
                var title = MacUtil.redactMacIn(s.listLineText(titleLine, names, label), s.mac, demoMode)
                if (subtitleLine == ListLine.NONE && s.statusCrumbs().isNotEmpty()) title = "$title  ${s.statusCrumbs()}".trim()
                Text(title, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                TrendMark(s.rssiTrend())
                Spacer(Modifier.width(6.dp))
                Column(horizontalAlignment = Alignment.End) {
                    Text(if (Rssi.measured(s.rssi)) "${s.rssi} dBm" else "- -", fontFamily = FontFamily.Monospace, color = color)
                    if (sort == StrengthSort.AVERAGE) {
                        val avg = LanguageText.text("live.avg", mapOf("rssi" to s.sortRssi(sort, windowMs, now).toString()))
                        Text(avg, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    if (showFrequency) radioFactLine(s)?.let {
                        Text(it, fontSize = 10.sp, fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            if (subtitleLine != ListLine.NONE) RadioKindSubtitle(kind = s.kind, text = listSubtitle(s, subtitleLine, names, demoMode, label))
            val small = MaterialTheme.colorScheme.onSurfaceVariant
            if (showSeenTimes) Text(seenTimesLabel(s, now), color = small, fontFamily = FontFamily.Monospace, fontSize = 11.sp)
            if (showNewAge) {
                val sec = ((now - s.firstSeen) / 1000).coerceAtLeast(0)
                Text(
                    if (sec < 60) LanguageText.text("live.age.s", mapOf("n" to "$sec")) else LanguageText.text("live.age.m", mapOf("n" to "${sec / 60}")),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 11.sp,
                )
            }
            val attention = vm.hasAttention(s)
            val note = vm.hasObserverNote(s)
            val member = showFleet && s.fleetIds.isNotEmpty()
            val alerted = s.key in alertedKeys
            val mine = vm.isMine(s.key)
            val mute = vm.isMute(s.key)
            if (attention || note || member || alerted || mine || mute || s.liveDecode.isNotEmpty() || !s.payloadAircraft.isNullOrBlank()) {
                Spacer(Modifier.height(3.dp))
                FleetNameChips(device = s, vm = vm, hasAttention = attention, fleetMember = member, alerted = alerted, hasObserverNote = note, mine = mine, mute = mute)
            }
            if (showBar) {
                Spacer(Modifier.height(6.dp))
                Box(Modifier.fillMaxWidth().height(3.dp).background(MaterialTheme.colorScheme.surfaceVariant)) {
                    Box(Modifier.fillMaxHeight().fillMaxWidth(HuntHeat.level(s.rssi) ?: 0f).background(color))
                }
            }
        }
    }
}
