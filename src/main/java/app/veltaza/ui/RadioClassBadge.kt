/*
 * Two composables mark a radio. RadioClassBadge puts the ClassGlyphs icon inside a tinted circle,
 * and RadioKindMark shows a Wi-Fi or Bluetooth icon. Both set a content description so that screen
 * readers announce the class or the radio kind.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bluetooth
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioKind
import app.veltaza.domain.SignatureClass

@Composable
fun RadioClassBadge(
    classKind: SignatureClass?,
    accent: Color,
    compact: Boolean = false
) {
    // The circle is the accent at 18% alpha and the icon is the full accent. Compact mode shrinks
    // the circle from 28 to 26 dp and the icon from 16 to 14 dp.
    Surface(
        modifier = Modifier.size(if (compact) 26.dp else 28.dp),
        shape = CircleShape,
        color = accent.copy(alpha = 0.18f)
    ) {
        Box(contentAlignment = Alignment.Center) {
            // A null class reads as the unmatched label, which pairs with the question-mark glyph.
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
    // Any kind other than WIFI falls through to the Bluetooth icon and the BLE description.
    Icon(
        imageVector = if (kind == RadioKind.WIFI) Icons.Outlined.Wifi else Icons.Outlined.Bluetooth,
        contentDescription = LanguageText.text(if (kind == RadioKind.WIFI) "ui.wi.fi.access.point.2" else "ui.ble.advertiser"),
        modifier = modifier.size(size),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
