package app.veltaza.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.veltaza.domain.Geo
import app.veltaza.domain.MapFooter

/**
 * The map's footer line for the phone's position ([lat], [lon]) in the chosen [footer] form,
 * null when there is none; worked out again only when one of the inputs changes.
 */
@Composable
fun rememberMapFooter(footer: MapFooter, lat: Double?, lon: Double?, demoMode: Boolean): String? =
    remember(footer, lat, lon, demoMode) { Geo.mapFooterText(footer, lat, lon, demoMode = demoMode) }
