package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.DeviceExplain
import app.veltaza.domain.Geo
import app.veltaza.domain.GpsSample
import app.veltaza.domain.HuntCue
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapFrame
import app.veltaza.domain.PayloadLocation
import app.veltaza.domain.Rssi
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaSwitch
import app.veltaza.ui.component.HuntHeatMap
import app.veltaza.ui.component.Sparkline
import app.veltaza.ui.component.rssiColor
import app.veltaza.ui.theme.nightIf

/**
 * Hunt mode for one tracked device: a live RSSI readout with the session peak, a heat map of the
 * walked trail (or a hint when there is nothing to draw yet), an RSSI sparkline, and optional
 * beep/vibrate ticks whose rate follows the signal.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HuntScreen(
  vm: VeltazaViewModel,
  onBack: () -> Unit,
  demoMode: Boolean = false,
  huntBeep: Boolean = false,
  huntVibrate: Boolean = false,
) {
  val hunt by vm.hunt.collectAsStateWithLifecycle()
  val context = LocalContext.current
  val stepPermission = androidx.activity.compose.rememberLauncherForActivityResult(
    androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
  ) { granted -> if (granted) vm.useHardwareSteps() }
  androidx.compose.runtime.LaunchedEffect(Unit) {
    val granted = androidx.core.content.ContextCompat.checkSelfPermission(
      context, android.Manifest.permission.ACTIVITY_RECOGNITION,
    ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    // Asked only when not yet granted and the hunt wants hardware steps. A denial leaves the step
    // source unchanged.
    if (!granted && vm.huntNeedsStepPermission()) {
      stepPermission.launch(android.Manifest.permission.ACTIVITY_RECOGNITION)
    }
  }
  // Leaving the screen always ends any heading prefetch.
  androidx.compose.runtime.DisposableEffect(Unit) { onDispose { vm.stopHuntPrefetch() } }
  // Leaving the screen by any way ends the hunt.
  androidx.compose.runtime.DisposableEffect(vm) { HuntStopDisposable(vm) }
  val ui by vm.ui.collectAsStateWithLifecycle()
  // Battery floor state drives the one-time slow-hunt notice below.
  val floor by (context.applicationContext as app.veltaza.VeltazaApp)
    .batteryFloor.collectAsStateWithLifecycle()
  // One dismissable notice at a time: "this scan setting is slow for hunting" (saver) wins over
  // "battery low slowing the hunt" (auto-slow floor).
  var warn by androidx.compose.runtime.remember {
    androidx.compose.runtime.mutableStateOf<String?>(null)
  }
  var shownSaver by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
  var shownSlow by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
  // Runs again when the scan intensity or the battery floor step changes. The saver branch comes
  // first, so it wins when both apply.
  androidx.compose.runtime.LaunchedEffect(ui.settings.intensity, floor.step) {
    val saver = ui.settings.intensity == app.veltaza.domain.ScanIntensity.SAVER
    when {
      saver && !shownSaver -> { shownSaver = true; warn = LanguageText.text("ui.battery.hunt.setting") }
      // The low-battery notice shows only when saver is off.
      !saver && floor.step == app.veltaza.domain.BatteryFloorStep.SLOW && !shownSlow -> {
        shownSlow = true; warn = LanguageText.text("ui.battery.hunt.low")
      }
      // Re-arm each notice once its condition clears (settings change or recovery).
      !saver && floor.step != app.veltaza.domain.BatteryFloorStep.SLOW -> { shownSaver = false; shownSlow = false }
    }
  }
  warn?.let { text ->
    androidx.compose.material3.AlertDialog(
      onDismissRequest = { warn = null },
      confirmButton = {
        androidx.compose.material3.TextButton(onClick = { warn = null }) { Text(LanguageText.text("ui.ok")) }
      },
      title = { Text(LanguageText.text("ui.battery.hunt.title")) },
      text = { Text(text) },
    )
  }
  var viewport by remember { mutableStateOf<SitPathPlot.Viewport?>(null) }
  val huntTiles by vm.huntTiles.collectAsStateWithLifecycle()
  val zoomIn by vm.huntZoomIn.collectAsStateWithLifecycle()
  val flockRevision by vm.flockRevision.collectAsStateWithLifecycle()
  // Tick loop, started only while the hunt is active and beep or vibrate is on. The interval
  // follows the current signal and cue; no interval means waiting for one to resolve.
  androidx.compose.runtime.LaunchedEffect(hunt.active, huntBeep, huntVibrate) {
    if (!hunt.active || (!huntBeep && !huntVibrate)) return@LaunchedEffect
    // Starting at 0 makes the elapsed time the whole clock value, so the first resolved interval
    // ticks at once.
    var lastTick = 0L
    while (true) {
      // Read the flow's current value on every pass; the effect restarts only on active, beep or
      // vibrate, so the captured hunt would go stale.
      val live = vm.hunt.value
      val loudest = live.device?.rssi
      val delayMs = app.veltaza.domain.Hunt.tickIntervalMs(loudest, live.cue)
      if (delayMs == null) {
        // Poll until the signal and cue give an interval.
        kotlinx.coroutines.delay(200L)
        continue
      }
      // Time left until the next tick is due. For example, with a 600 ms interval and 250 ms since
      // the last tick, 350 ms remain: wait 80 ms, then check again.
      val remaining = delayMs - (System.currentTimeMillis() - lastTick)
      if (remaining > 0L) {
        // Short waits so a faster interval from a stronger signal applies promptly.
        kotlinx.coroutines.delay(remaining.coerceAtMost(80L))
        continue
      }
      vm.huntTick(beep = huntBeep, vibrate = huntVibrate)
      lastTick = System.currentTimeMillis()
    }
  }
  // The trail plus the current fix (when valid) is the coverage for trail-based tile loading.
  val trail = hunt.trail
  val hereLat = hunt.hereLat
  val hereLon = hunt.hereLon
  // Recomputed only when the trail or the fix changes. The fix is appended with time 0 and never
  // reaches the heat map, which gets the bare trail.
  val filtered = androidx.compose.runtime.remember(trail, hereLat, hereLon) {
    if (PayloadLocation.validCoord(hunt.hereLat, hunt.hereLon)) {
      hunt.trail + GpsSample(0L, hunt.hereLat!!, hunt.hereLon!!)
    } else {
      hunt.trail
    }
  }
  val onlineLookup = ui.settings.onlineLookup
  val basemap = ui.settings.mapBasemap
  val overlays = ui.settings.mapOverlays
  val mapRevision by vm.mapKeyRevision.collectAsStateWithLifecycle()
  val shownFrame by vm.shownMapFrame.collectAsStateWithLifecycle()
  // Tile window last reported by the map; null until the map reports one.
  var areaKey by androidx.compose.runtime.remember {
    androidx.compose.runtime.mutableStateOf<DoubleArray?>(null)
  }
  // A string key stands in for the window because DoubleArray equality is by identity, so a fresh
  // array with the same bounds would restart every keyed effect.
  val areaTag = areaKey?.let { app.veltaza.domain.SitPathPlot.tileWindowKey(it) }.orEmpty()
  val steerDeg = ui.travelDeg
  // Heading quantized to 20° so small turns don't restart the prefetch.
  val steerBucket = if (steerDeg.isNaN() || steerDeg.isInfinite()) {
    // Int.MIN_VALUE is a separate bucket for "no usable heading". The prefetch effect then stops
    // prefetching.
    Int.MIN_VALUE
  } else {
    (steerDeg / 20.0).toInt()
  }
  // The key is whether a viewport is held, not the viewport itself. Panning a held map does not
  // restart the tile effects; those effects read the viewport when they run.
  val heldMap = viewport != null
  // Off the globe there is no area to fetch: drop the tile window and clear the tiles.
  androidx.compose.runtime.LaunchedEffect(hunt.onGlobe) {
    if (!hunt.onGlobe) {
      areaKey = null
      // An empty list clears the hunt tiles.
      vm.refreshHuntTiles(emptyList(), onlineLookup, basemap, overlays)
    }
  }
  // Tile refresh: the reported tile window first, then a held viewport, then the trail coverage.
  androidx.compose.runtime.LaunchedEffect(
    filtered, onlineLookup, basemap, overlays, heldMap,
    mapRevision, areaTag, hunt.onGlobe,
  ) {
    if (!hunt.onGlobe) {
      vm.stopHuntPrefetch()
    } else {
      val held = viewport
      val area = areaKey
      if (area != null) {
        // exact follows whether the user holds a viewport.
        vm.refreshHuntArea(
          area[0], area[1], area[2], area[3], onlineLookup, basemap, overlays,
          exact = held != null,
        )
      } else if (held != null) {
        vm.refreshHuntViewport(held, onlineLookup, basemap, overlays, snapshot = true)
      } else {
        vm.refreshHuntTiles(filtered, onlineLookup, basemap, overlays)
      }
    }
  }
  // Prefetch ahead along the travel heading over the current tile window; a held viewport skips it.
  androidx.compose.runtime.LaunchedEffect(
    onlineLookup, basemap, overlays, heldMap, mapRevision,
    areaTag, hunt.onGlobe, steerBucket,
  ) {
    // A held map keeps its own tiles, so no heading prefetch is started.
    if (heldMap) return@LaunchedEffect
    val area = areaKey
    // Prefetch needs the globe, a reported tile window and a finite heading. Without any of these
    // it stops.
    if (!hunt.onGlobe || area == null || steerDeg.isNaN() || steerDeg.isInfinite()) {
      vm.stopHuntPrefetch()
    } else {
      vm.prefetchHunt(
        area[0], area[1], area[2], area[3], steerDeg,
        onlineLookup, basemap, overlays,
      )
    }
  }
  // Accent: the matched fleet's colour, else the rssi gradient, else the theme primary.
  val device = hunt.device
  val rssi = device?.rssi
  // Only the first fleet id picks the colour.
  val fleetHue = device?.fleetIds?.firstOrNull()?.let { fid ->
    androidx.compose.ui.graphics.Color(app.veltaza.domain.Palette.color(vm.fleetColor(fid)))
  }
  val nightMode = app.veltaza.ui.theme.LocalNightMode.current
  // The night-mode adjustment applies to whichever accent wins.
  val hot = nightIf(fleetHue ?: rssi?.let { rssiColor(it) }
    ?: MaterialTheme.colorScheme.primary, nightMode)
  // The map is shown once there is a walked trail or a valid current fix.
  val hasHere = PayloadLocation.validCoord(hunt.hereLat, hunt.hereLon)
  val mapReady = hunt.trail.isNotEmpty() || hasHere
  // Footer only while on the globe.
  val mapFooter = if (hunt.onGlobe) {
    Geo.mapFooterText(ui.settings.mapFooter, hunt.hereLat, hunt.hereLon, demoMode = demoMode)
  } else null
  // Order matters. Missing globe and missing trail take priority, and the zoom hint shows only
  // when the map is otherwise fine.
  val mapHint = when {
    mapReady && !hunt.onGlobe -> LanguageText.text("hunt.no.gps.walk")
    mapReady && hunt.trail.isEmpty() -> LanguageText.text("hunt.heat.empty")
    // With no map, point first at the location-tagging setting if it is off.
    !mapReady && !ui.settings.tagLocation -> LanguageText.text("ui.turn.tag.detections.gps.2")
    !mapReady -> LanguageText.text("hunt.no.gps.walk")
    zoomIn -> LanguageText.text("map.zoom.in")
    else -> null
  }
  // Tiles only while on the globe.
  val panTiles = if (hunt.onGlobe) huntTiles else emptyList()
  // Flock/sensor layers only while on the globe.
  val huntFlockShown = hunt.onGlobe && (ui.settings.flockLayer ||
    ui.settings.sensorLayer)
  // Session peak, shown only when it is a measured value.
  val peakNow = hunt.peakRssi
  val peakLabel = LanguageText.text("ui.loudest.hunt")
  val peakLine = when {
    // Both checks must pass for the number to show; otherwise only the label shows.
    peakNow > Rssi.UNMEASURED && Rssi.measured(peakNow) -> "$peakLabel $peakNow dBm"
    else -> peakLabel
  }
  Scaffold(
    topBar = {
      TopAppBar(
        title = { HuntTitleText(vm.hunt.collectAsStateWithLifecycle(), demoMode) },
        navigationIcon = { HuntBackButton(onBack) },
      )
    },
    bottomBar = {
      Column(
        Modifier.fillMaxWidth().navigationBarsPadding()
          .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        VeltazaActionButton(vm::toggleHunt, Modifier.fillMaxWidth(), hunt.active) {
          Text(LanguageText.text("ui.hunt.toggle"))
        }
        VeltazaActionButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
          Text(LanguageText.text("ui.stop.match"))
        }
        Row(
          Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(12.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.beep.label"), Modifier.weight(1f))
            VeltazaSwitch(checked = huntBeep,
              onCheckedChange = { on ->
                vm.updateSettings { it.copy(huntBeep = on) }
                if (on) vm.huntTick(beep = true, vibrate = huntVibrate) // immediate confirmation
              })
          }
          Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.vibrate.label"), Modifier.weight(1f))
            VeltazaSwitch(checked = huntVibrate,
              onCheckedChange = { on ->
                vm.updateSettings { it.copy(huntVibrate = on) }
                if (on) vm.huntTick(beep = huntBeep, vibrate = true) // immediate confirmation
              })
          }
        }
      }
    },
  ) { pad ->
    Column(
      Modifier.padding(pad).fillMaxSize().padding(horizontal = 12.dp),
      verticalArrangement = Arrangement.Top,
    ) {
      // Signal row: live value, its explanation and the session peak.
      Row(
        Modifier.fillMaxWidth().height(44.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // No signal: dashes in place of a stale level number.
        val noSignal = hunt.cue == HuntCue.QUIET || hunt.cue == HuntCue.GONE
        Text(
          text = if (noSignal) "- -" else rssi?.toString() ?: "—",
          color = hot,
          fontSize = 36.sp,
          fontFamily = FontFamily.Monospace,
          fontWeight = FontWeight.Bold,
        )
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
          val truth = when {
            noSignal -> "-- dBm · ${LanguageText.text("ui.signal.lost")}"
            // rssiExplain can return null, which falls back to the no-live-rssi text.
            rssi != null -> DeviceExplain.rssiExplain(rssi) ?: LanguageText.text("ui.no.live.rssi")
            else -> LanguageText.text("ui.no.live.rssi")
          }
          Text(
            truth,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
          Text(peakLine, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
      }
      // The map takes all the room above the sparkline.
      Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
        if (mapReady) {
          // The heat map gets the bare trail; the current fix goes in separately.
          HuntHeatMap(hunt.trail, hunt.hereLat, hunt.hereLon, panTiles,
            footnote = mapFooter,
            emptyText = mapHint,
            viewport = viewport,
            onViewport = { viewport = it },
            accuracyM = hunt.uncertaintyM,
            heading = ui.travelDeg,
            courseMode = MapFrame.onScreen(shownFrame, MapFrame.resolved(ui.settings.mapFrame, ui.settings.mapRotate)),
            onCompass = { vm.cycleMapFrame() },
            onToggle = { vm.toggleMapClose() },
            showFlock = huntFlockShown,
            flock = vm.flockIndex,
            cameraIndex = flockRevision,
            onTileWindow = { next ->
              // Only a changed tile window (on the globe) replaces the stored one.
              if (hunt.onGlobe && app.veltaza.domain.SitPathPlot.tileWindowKey(next) != areaTag) areaKey = next
            },
          )
        } else {
          // With no map, the hint text is the only content; an absent hint shows nothing.
          Text(mapHint.orEmpty(), Modifier.align(Alignment.Center).padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium)
        }
      }
      Spacer(Modifier.height(4.dp))
      Sparkline(hunt.samples, hot, Modifier.fillMaxWidth().height(48.dp))
      Spacer(Modifier.height(4.dp))
    }
  }
}
