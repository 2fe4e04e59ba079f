package app.veltaza.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bluetooth
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.DevicesOther
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.LocalPolice
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.QuestionMark
import androidx.compose.material.icons.outlined.Router
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material.icons.outlined.SettingsInputAntenna
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Thermostat
import androidx.compose.material.icons.outlined.TrackChanges
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.Watch
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioKind
import app.veltaza.domain.SignatureClass

/**
 * Badge for a signature class; compact shrinks the circle from 28 to 26 dp and the icon from 16 to
 * 14 dp.
 */
@Composable
fun RadioClassBadge(
    classKind: SignatureClass?,
    accent: Color,
    compact: Boolean = false
) {
    // The fill is the accent at 18% alpha, while the icon uses the full accent.
    Surface(
        modifier = Modifier.size(if (compact) 26.dp else 28.dp),
        shape = CircleShape,
        color = accent.copy(alpha = 0.18f)
    ) {
        Box(contentAlignment = Alignment.Center) {
            // A null class still gets a spoken label, the unmatched text.
            Icon(
                imageVector = ClassGlyphs.of(classKind),
                contentDescription = classKind?.label() ?: LanguageText.text("ui.unmatched.label"),
                modifier = Modifier.size(if (compact) 14.dp else 16.dp),
                tint = accent
            )
        }
    }
}

@Composable
fun RadioKindMark(
    kind: RadioKind,
    modifier: Modifier = Modifier,
    size: Dp = 12.dp
) {
    // Every kind other than WIFI is drawn and described as a BLE advertiser.
    Icon(
        imageVector = if (kind == RadioKind.WIFI) Icons.Outlined.Wifi else Icons.Outlined.Bluetooth,
        contentDescription = LanguageText.text(if (kind == RadioKind.WIFI) "ui.wi.fi.access.point.2" else "ui.ble.advertiser"),
        modifier = modifier.size(size),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/** The glyph of each signature class, and a question mark for radios no signature matches. */
object ClassGlyphs {
    fun of(kind: SignatureClass?): ImageVector = when (kind) {
        SignatureClass.FINDER -> Icons.Outlined.TrackChanges
        SignatureClass.BEACON -> Icons.Outlined.Sensors
        SignatureClass.SIGNAGE -> Icons.Outlined.Tv
        SignatureClass.WEARABLE -> Icons.Outlined.Watch
        SignatureClass.SURVEILLANCE -> Icons.Outlined.Videocam
        SignatureClass.DRONE -> Icons.Outlined.Flight
        SignatureClass.HACKING -> Icons.Outlined.BugReport
        SignatureClass.BODYWORN -> Icons.Outlined.Badge
        SignatureClass.LAW_ENFORCEMENT -> Icons.Outlined.LocalPolice
        SignatureClass.VEHICLE -> Icons.Outlined.DirectionsCar
        SignatureClass.GLASSES -> Icons.Outlined.Visibility
        SignatureClass.AUDIO -> Icons.Outlined.Headphones
        SignatureClass.CAMERA -> Icons.Outlined.PhotoCamera
        SignatureClass.THERMOSTAT -> Icons.Outlined.Thermostat
        SignatureClass.LOCK -> Icons.Outlined.Lock
        SignatureClass.HEALTH -> Icons.Outlined.MonitorHeart
        SignatureClass.HOME -> Icons.Outlined.Home
        SignatureClass.ISP -> Icons.Outlined.Router
        SignatureClass.MESH -> Icons.Outlined.Hub
        SignatureClass.TWO_WAY -> Icons.Outlined.SettingsInputAntenna
        SignatureClass.MILITARY -> Icons.Outlined.Shield
        SignatureClass.PHONE -> Icons.Outlined.PhoneAndroid
        SignatureClass.OTHER -> Icons.Outlined.DevicesOther
        null -> Icons.Outlined.QuestionMark
    }
}
