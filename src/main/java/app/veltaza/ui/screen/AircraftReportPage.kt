package app.veltaza.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.veltaza.domain.AircraftHistory
import app.veltaza.domain.AircraftTrail
import app.veltaza.domain.Geo
import app.veltaza.domain.LanguageText
import app.veltaza.domain.OperatorLoc
import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.nestedTabInsets
import app.veltaza.ui.component.SitPathCanvas

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The aircraft report: a blurb, then one row per recorded drone. */
@Composable
fun AircraftReportPage(state: VeltazaUi, vm: VeltazaViewModel, onOpen: (String) -> Unit) {
	val settings = state.settings
	// The flow is created once and kept by remember; a fresh flow on every recomposition would
	// restart collection each time.
	val records by remember { vm.aircraftRows() }.collectAsStateWithLifecycle()
	val names by vm.placeStreetNames.collectAsStateWithLifecycle()
	// Re-runs when the rows, the online lookup setting or demo mode change. In demo mode no street
	// lookup is made, since streets are never shown there.
	LaunchedEffect(records, settings.onlineLookup, settings.demoMode) {
		if (!settings.demoMode) vm.refreshAircraftStreets()
	}
	// This tab's blurb, then one row per drone. Opening a row hands over
	// to its full record screen.
	Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
		Text(
			LanguageText.text("reports.aircraft.blurb"),
			style = MaterialTheme.typography.bodySmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant
		)
		// The demo notice sits above the rows so that masked values are explained.
		if (settings.demoMode) {
			Text(
				LanguageText.text("ui.privacy.mode.debrief.compare"),
				style = MaterialTheme.typography.bodySmall,
				color = MaterialTheme.colorScheme.primary
			)
		}
		if (records.isEmpty()) {
			Text(
				LanguageText.text("reports.aircraft.empty"),
				style = MaterialTheme.typography.bodySmall,
				color = MaterialTheme.colorScheme.onSurfaceVariant
			)
		} else {
			// The zone is read once and shared by every row in this pass.
			val zone = ZoneId.systemDefault()
			records.forEach { record ->
				AircraftReportRow(
					record = record,
					zone = zone,
					demo = settings.demoMode,
					names = names,
					onClick = { onOpen(record.id) }
				)
			}
		}
	}
}

@Composable
private fun PathKey(emergency: Boolean) {
	// The path's marks: a ring opens the run, a filled triangle closes it,
	// a red diamond marks an emergency.
	Row(
		horizontalArrangement = Arrangement.spacedBy(16.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		// The ring marks the first fix and the triangle the last, matching the marks on the path
		// pictures.
		KeyMark(MaterialTheme.colorScheme.onSurface, end = false)
		Text(
			LanguageText.text("reports.aircraft.first"),
			style = MaterialTheme.typography.bodySmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant
		)
		KeyMark(MaterialTheme.colorScheme.onSurface, end = true)
		Text(
			LanguageText.text("reports.aircraft.last"),
			style = MaterialTheme.typography.bodySmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant
		)
		// The diamond and its label appear only when the caller says a visit had an emergency.
		if (emergency) {
			EmergencyKeyMark()
			Text(
				LanguageText.text("reports.aircraft.emergency"),
				style = MaterialTheme.typography.bodySmall,
				color = MaterialTheme.colorScheme.onSurfaceVariant
			)
		}
	}
}

/** One drone's record: its labels, a live link, its path pictures and one card per visit. */
@Composable
fun AircraftRecordScreen(
	state: VeltazaUi,
	vm: VeltazaViewModel,
	onBack: () -> Unit,
	onOpenLive: (Sighting) -> Unit
) {
	val id by vm.aircraftOpen.collectAsStateWithLifecycle()
	val records by remember { vm.aircraftRows() }.collectAsStateWithLifecycle()
	val names by vm.placeStreetNames.collectAsStateWithLifecycle()
	val tiles by vm.aircraftMapTiles.collectAsStateWithLifecycle()
	val settings = state.settings
	// Null when no id is open or the open id is no longer among the rows. The screen then shows
	// the empty text.
	val record = records.firstOrNull { it.id == id }
	// Pictures are recomputed only when the record changes, not on every recomposition.
	val pictures = remember(record) { record?.let { AircraftHistory.pictures(it.passes) } ?: emptyList() }
	// Street names are only fetched outside demo mode.
	LaunchedEffect(record, settings.onlineLookup, settings.demoMode) {
		if (!settings.demoMode) vm.refreshAircraftStreets()
	}
	// The path chart is requested whenever a record is open, demo included.
	LaunchedEffect(record, settings.onlineLookup, settings.mapBasemap, settings.mapOverlays) {
		record?.let { vm.refreshAircraftPath(it) }
	}
	// The title falls back to "masked" in demo mode and when no id is open or the id is blank.
	val title = if (settings.demoMode) "masked"
		else id?.takeIf { it.isNotBlank() } ?: "masked"
	Scaffold(
		topBar = {
			NestedTopBar(title, {
				IconButton(onClick = onBack) {
					Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
				}
			})
		},
		contentWindowInsets = nestedTabInsets
	) { padding ->
		Column(
			modifier = Modifier
				.padding(padding)
				.fillMaxSize()
				.verticalScroll(rememberScrollState())
				.padding(horizontal = 12.dp, vertical = 8.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			if (settings.demoMode) {
				Text(
					LanguageText.text("ui.privacy.mode.debrief.compare"),
					style = MaterialTheme.typography.bodySmall,
					color = MaterialTheme.colorScheme.primary
				)
			}
			if (record == null) {
				Text(
					LanguageText.text("reports.aircraft.empty"),
					style = MaterialTheme.typography.bodySmall,
					color = MaterialTheme.colorScheme.onSurfaceVariant
				)
			} else {
				if (!settings.demoMode && record.label.isNotBlank()) {
					Text(
						record.label,
						style = MaterialTheme.typography.titleSmall,
						fontWeight = FontWeight.SemiBold
					)
				}
				// The self id is skipped when it equals the id, which is already the title.
				if (!settings.demoMode && record.selfId.isNotBlank() && record.selfId != record.id) {
					Text(
						record.selfId,
						style = MaterialTheme.typography.bodySmall,
						color = MaterialTheme.colorScheme.onSurfaceVariant
					)
				}
				// A drone still in range links to its live read.
				state.devices.firstOrNull { it.payloadUasId?.trim() == record.id && !it.gone }
					?.let { live ->
						Surface(
							modifier = Modifier.fillMaxWidth().clickable { onOpenLive(live) },
							shape = RoundedCornerShape(12.dp),
							color = MaterialTheme.colorScheme.surface,
							tonalElevation = 1.dp
						) {
							Row(
								modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
								verticalAlignment = Alignment.CenterVertically
							) {
								Text(
									LanguageText.text("reports.aircraft.open.live"),
									style = MaterialTheme.typography.titleSmall,
									fontWeight = FontWeight.SemiBold,
									modifier = Modifier.weight(1f)
								)
								Icon(
									Icons.AutoMirrored.Filled.KeyboardArrowRight,
									contentDescription = null,
									tint = MaterialTheme.colorScheme.onSurfaceVariant
								)
							}
						}
					}
				val zone = ZoneId.systemDefault()
				// One shared key above all pictures.
				if (pictures.isNotEmpty()) {
					// The key shows the emergency diamond only when a visit had one.
					PathKey(emergency = record.passes.any { it.emergencies.isNotEmpty() })
				}
				// One map per picture, each with its own tiles.
				pictures.forEachIndexed { i, picture ->
					// Dates are only given as a title when there is more
					// than one picture.
					if (pictures.size > 1) {
						Text(
							pictureDates(record.passes, picture.passes, zone),
							style = MaterialTheme.typography.titleSmall,
							fontWeight = FontWeight.SemiBold
						)
					}
					// Tiles are matched to pictures by index. When the tile list is shorter than
					// the picture list, that map is drawn with no tiles and without zoom-in.
					val pic = tiles.getOrNull(i)
					SitPathCanvas(
						model = picture.model,
						tiles = pic?.tiles ?: emptyList(),
						height = 320.dp,
						zoomIn = pic?.zoomIn ?: false
					)
				}
				// Visits are listed in reverse order.
				record.passes.indices.reversed().forEach { n ->
					PassCard(
						pass = record.passes[n],
						zone = zone,
						demo = settings.demoMode,
						names = names,
						color = AircraftHistory.colorAt(record.passes, n)
					)
				}
			}
		}
	}
}

/**
 * One visit of one record: its colour dot and date, time span and length,
 * then emergencies, street, motion and radio lines.
 */
@Composable
private fun PassCard(
	pass: AircraftHistory.Pass,
	zone: ZoneId,
	demo: Boolean,
	names: Map<String, String>,
	color: Long
) {
		Surface(
			modifier = Modifier.fillMaxWidth(),
			shape = RoundedCornerShape(12.dp),
			color = MaterialTheme.colorScheme.surface,
			tonalElevation = 1.dp
		) {
			Column(
				modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
				verticalArrangement = Arrangement.spacedBy(2.dp)
			) {
				Row(verticalAlignment = Alignment.CenterVertically) {
					// A colour of 0 means no dot. Otherwise the Long holds packed ARGB, and toInt
					// keeps its low 32 bits. For example 0xFFDC2626 becomes the opaque red that
					// Color(Int) reads.
					if (color != 0L) {
						Box(
							modifier = Modifier
								.padding(end = 8.dp)
								.size(10.dp)
								.background(Color(color.toInt()), CircleShape)
						)
					}
					Text(
						formatDate(pass.start, zone),
						style = MaterialTheme.typography.titleSmall,
						fontWeight = FontWeight.SemiBold
					)
				}
				Text(
					span(pass, zone) + " · " + visitLength(pass),
					style = MaterialTheme.typography.bodySmall,
					color = MaterialTheme.colorScheme.onSurfaceVariant
				)
				// Emergencies are read out for every viewer, demo included;
				// only their free text is withheld in demo mode.
				pass.emergencies.forEach { alert ->
					Text(
						LanguageText.text(
							"reports.aircraft.emergency.when",
							mapOf("when" to emergencyWhen(alert, zone))
						),
						style = MaterialTheme.typography.bodySmall,
						fontWeight = FontWeight.SemiBold,
						color = EmergencyInk
					)
					if (!demo && alert.text.isNotBlank()) {
						Text(
							alert.text,
							style = MaterialTheme.typography.bodySmall,
							color = MaterialTheme.colorScheme.onSurfaceVariant
						)
					}
				}
				if (!demo) {
					// Street names are withheld in demo mode.
					val street = streetOf(pass, names)
					if (street.isNotEmpty()) {
						Text(
							street,
							style = MaterialTheme.typography.bodySmall,
							color = MaterialTheme.colorScheme.onSurfaceVariant
						)
					}
				}
				// A visit with a position but no trail fixes says so, for
				// every viewer.
				if (pass.hasPosition && pass.fixes.isEmpty()) {
					Text(
						LanguageText.text("reports.aircraft.position"),
						style = MaterialTheme.typography.bodySmall,
						color = MaterialTheme.colorScheme.onSurfaceVariant
					)
				}
				// How the drone moved while in range, one line per span.
				AircraftTrail.motionSpanLines(pass.fixes).forEach { line ->
					Text(
						line,
						style = MaterialTheme.typography.bodySmall,
						color = MaterialTheme.colorScheme.onSurfaceVariant
					)
				}
				// The operator kind is converted to Int for OperatorLoc.label. When opKind is
				// null, no operator part is shown.
				val operator = pass.opKind?.let { OperatorLoc.label(it.toInt()) }
				// An empty radio line becomes null so that listOfNotNull drops it. The row then
				// never shows a lone separator.
				val radio = radioLine(pass).takeIf { it.isNotEmpty() }
				if (operator != null || radio != null) {
					Text(
						listOfNotNull(operator, radio).joinToString(" · "),
						style = MaterialTheme.typography.bodySmall,
						color = MaterialTheme.colorScheme.onSurfaceVariant
					)
				}
			}
		}
}

/**
 * This one red serves the emergency text and the key's diamond, so the two match.
 */
private val EmergencyInk = Color(0xFFDC2626)

/** A red diamond on a white edge: the key's emergency mark. */
@Composable
private fun EmergencyKeyMark() {
	// The white diamond is drawn first and is 1.8 larger in radius, so a white edge shows around
	// the red one. Radii are in pixels inside a 14.dp canvas.
	Canvas(Modifier.size(14.dp)) {
		val c = Offset(size.width / 2f, size.height / 2f)
		drawPath(diamond(c, 5.4f), Color.White)
		drawPath(diamond(c, 3.6f), EmergencyInk)
	}
}

/** One book-end mark: a ring opens the run ([end] = false), a filled
 *  triangle closes it. */
@Composable
private fun KeyMark(ink: Color, end: Boolean) {
	Canvas(Modifier.size(14.dp)) {
		val c = Offset(size.width / 2f, size.height / 2f)
		if (!end) {
			// A white fill is drawn under the ring so its inside is white, then the ring is
			// stroked 1.6 wide in ink over it.
			drawCircle(Color.White, radius = 5.2f, center = c)
			drawCircle(ink, radius = 5.2f, center = c, style = Stroke(1.6f))
		} else {
			// The outer white triangle points right, tip 5.4 from the centre. The smaller ink
			// triangle inside it, tip 4.2, leaves a white rim.
			val tri = Path().apply {
				moveTo(c.x + 5.4f, c.y)
				lineTo(c.x - 3.6f, c.y - 3.6f)
				lineTo(c.x - 3.6f, c.y + 3.6f)
				close()
			}
			drawPath(tri, Color.White)
			val fill = Path().apply {
				moveTo(c.x + 4.2f, c.y)
				lineTo(c.x - 2.4f, c.y - 2.6f)
				lineTo(c.x - 2.4f, c.y + 2.6f)
				close()
			}
			drawPath(fill, ink)
		}
	}
}

/**
 * Corners sit at top, right, bottom and left, each r from c, so the diamond spans 2r in both width
 * and height.
 */
private fun diamond(c: Offset, r: Float): Path = Path().apply {
	moveTo(c.x, c.y - r)
	lineTo(c.x + r, c.y)
	lineTo(c.x, c.y + r)
	lineTo(c.x - r, c.y)
	close()
}

/** One drone's row: its id, a sub-line, day and visit counts, where it was
 *  last seen and an emergency flag. */
@Composable
private fun AircraftReportRow(
	record: AircraftHistory.Record,
	zone: ZoneId,
	demo: Boolean,
	names: Map<String, String>,
	onClick: () -> Unit
) {
	// The final pass is read as the latest one: its end time is shown as "last seen". This is null
	// when the record has no passes.
	val last = record.passes.lastOrNull()
	Surface(
		modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
		shape = RoundedCornerShape(12.dp),
		color = MaterialTheme.colorScheme.surface,
		tonalElevation = 1.dp
	) {
		Row(
			modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			Column(
				modifier = Modifier.weight(1f),
				verticalArrangement = Arrangement.spacedBy(2.dp)
			) {
				// The id is replaced by "masked" in demo mode.
				Text(
					if (demo) "masked" else record.id,
					style = MaterialTheme.typography.titleSmall,
					fontWeight = FontWeight.SemiBold,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis
				)
				// Sub-line priority: the label first, then a self id that differs from the id. In
				// demo mode there is none.
				val sub = when {
					demo -> ""
					record.label.isNotBlank() -> record.label
					record.selfId.isNotBlank() && record.selfId != record.id -> record.selfId
					else -> ""
				}
				if (sub.isNotEmpty()) {
					Text(
						sub,
						style = MaterialTheme.typography.bodySmall,
						color = MaterialTheme.colorScheme.onSurfaceVariant,
						maxLines = 1,
						overflow = TextOverflow.Ellipsis
					)
				}
				// Counts distinct local calendar days on which a visit started. Passes starting at
				// 09:00 and 22:00 on one day and 08:00 the next give 2 days and 3 times. A visit
				// that crosses midnight counts only for its start day.
				val days = record.passes.map { AircraftHistory.localDate(it.start, zone).toEpochDay() }.distinct().size
				Text(
					countText(days, "reports.aircraft.day", "reports.aircraft.days") +
						" · " +
						countText(record.passes.size, "reports.aircraft.time", "reports.aircraft.times"),
					style = MaterialTheme.typography.bodySmall,
					color = MaterialTheme.colorScheme.onSurfaceVariant
				)
				// When and where it was last seen.
				if (last != null && !demo) {
					val street = streetOf(last, names)
					// Empty parts are dropped so that no stray " · " separator is left when there
					// is no street.
					val line = listOf(formatDate(last.end, zone), street)
						.filter { it.isNotEmpty() }
					if (line.isNotEmpty()) {
						Text(
							line.joinToString(" · "),
							style = MaterialTheme.typography.bodySmall,
							color = MaterialTheme.colorScheme.onSurfaceVariant,
							maxLines = 1,
							overflow = TextOverflow.Ellipsis
						)
					}
				}
				// Flagged for every viewer, demo included.
				if (record.passes.any { it.emergencies.isNotEmpty() }) {
					Text(
						LanguageText.text("reports.aircraft.emergency"),
						style = MaterialTheme.typography.bodySmall,
						fontWeight = FontWeight.SemiBold,
						color = EmergencyInk
					)
				}
			}
			Icon(
				Icons.AutoMirrored.Filled.KeyboardArrowRight,
				contentDescription = null,
				tint = MaterialTheme.colorScheme.onSurfaceVariant
			)
		}
	}
}

/** How long a visit lasted, in minutes or hours and minutes. */
private fun visitLength(pass: AircraftHistory.Pass): String {
	// Worked values: 0 minutes gives the "under" text, 45 gives "45" minutes, 120 gives h=2 with
	// the whole-hour key, and 135 gives h=2, m=15.
	val minutes = AircraftHistory.lengthMinutes(pass.start, pass.end)
	if (minutes < 1) return LanguageText.text("reports.aircraft.under")
	if (minutes < 60) return LanguageText.text("reports.aircraft.minutes", mapOf("n" to minutes.toString()))
	val h = minutes / 60
	val m = minutes % 60
	if (m == 0) return LanguageText.text("reports.aircraft.hour", mapOf("h" to h.toString()))
	return LanguageText.text("reports.aircraft.hours", mapOf("h" to h.toString(), "m" to m.toString()))
}

/** The nearest known street name to a visit's position, or empty. */
private fun streetOf(pass: AircraftHistory.Pass, names: Map<String, String>): String {
	val lat = pass.lat
	val lon = pass.lon
	// There is no street unless both coordinates are known. The 100.0 limit is passed unchanged to
	// Geo.nameNear.
	return if (lat == null || lon == null) ""
	else Geo.nameNear(lat, lon, names, 100.0) ?: ""
}

/** A visit's local clock span, or a single time when start and end match. */
private fun span(pass: AircraftHistory.Pass, zone: ZoneId) =
	formatClock(pass.start, zone) +
		if (formatClock(pass.start, zone) != formatClock(pass.end, zone)) {
			"–" + formatClock(pass.end, zone)
		} else ""

/** An emergency's local clock span, or a single time when start and end match. */
private fun emergencyWhen(emergency: AircraftHistory.Emergency, zone: ZoneId): String {
	// Same minute-resolution rule as a visit's span. An emergency within a single minute shows one
	// time.
	val start = formatClock(emergency.start, zone)
	val end = formatClock(emergency.end, zone)
	return if (start != end) "$start–$end" else start
}

private fun radioLine(pass: AircraftHistory.Pass): String {
	val bits = buildList {
		if (pass.ble) add(LanguageText.text("ui.bluetooth.label"))
		if (pass.wifi) add(LanguageText.text("radio.wifi"))
	}
	return bits.joinToString(" · ")
}

/**
 * The pattern is always 24-hour; the locale does not change it here. It only matters for month
 * names in formatDate.
 */
private fun formatClock(ms: Long, zone: ZoneId) =
	Instant.ofEpochMilli(ms).atZone(zone)
		.format(DateTimeFormatter.ofPattern("HH:mm", LanguageText.dateLocale()))

/**
 * The date has no year, so the same day in different years formats identically.
 */
private fun formatDate(ms: Long, zone: ZoneId) =
	Instant.ofEpochMilli(ms).atZone(zone)
		.format(DateTimeFormatter.ofPattern("d MMM", LanguageText.dateLocale()))

/** When an earlier sighting was: "yesterday", a clock time or a date. */
fun aircraftWhen(earlier: AircraftHistory.Earlier, zone: ZoneId): String = when (earlier) {
	is AircraftHistory.Earlier.Yesterday -> LanguageText.text("device.aircraft.yesterday")
	is AircraftHistory.Earlier.Clock -> formatClock(earlier.at, zone)
	is AircraftHistory.Earlier.Date -> formatDate(earlier.at, zone)
}

/** The day tally: the singular sentence for one day, the plural one with
 *  the count otherwise. */
fun aircraftDaysLine(n: Int): String =
	if (n == 1) LanguageText.text("device.aircraft.day")
	else LanguageText.text("device.aircraft.days", mapOf("n" to n.toString()))

/** A count as text: the singular key for one, the plural key with the
 *  count otherwise. */
private fun countText(n: Int, single: String, plural: String): String =
	if (n == 1) LanguageText.text(single)
	else LanguageText.text(plural, mapOf("n" to n.toString()))

/** What a picture's title says: one day's date, or the two ends of the
 *  run it covers. */
private fun pictureDates(
	all: List<AircraftHistory.Pass>,
	picture: List<Int>,
	zone: ZoneId
): String {
	// Dates are compared as formatted "d MMM" text, so passes on the same day collapse into one
	// entry. The ends follow the order of the picture's indices. Passes starting 3 May, 3 May and
	// 5 May give "3 May–5 May". An empty picture gives an empty title.
	val days = picture.map { formatDate(all[it].start, zone) }.distinct()
	return when {
		days.size <= 1 -> days.firstOrNull().orEmpty()
		else -> "${days.first()}–${days.last()}"
	}
}

/**
 * Back icon; the label comes from LanguageText so screen readers announce it in the user's
 * language, and the AutoMirrored icon flips in right-to-left layouts.
 */
internal val aircraftBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = LanguageText.text("chrome.back")
    )
}

/**
 * Row content for a tappable entry: the label fills the width and the arrow sits at the end.
 */
internal val aircraftLiveEntry: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) is only available inside RowScope; it makes the label take the leftover width
        // and push the arrow to the end.
        Text(
            LanguageText.text("device.aircraft.live"),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.weight(1f)
        )
        // Decorative only: contentDescription is null because the label already names the entry.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
