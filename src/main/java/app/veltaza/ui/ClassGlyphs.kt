/*
 * Maps a signature class, or no class at all, to a Material outlined icon. The `when` is an
 * expression with no else branch, so it must name null and every SignatureClass entry. Adding an
 * entry to that enum stops compilation here until it gets an icon. Every branch returns a
 * different icon, so the glyph alone tells the classes apart.
 */
package app.veltaza.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.LocalPolice
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.QuestionMark
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.Router
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Signpost
import androidx.compose.material.icons.outlined.Thermostat
import androidx.compose.material.icons.outlined.TrackChanges
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.Watch
import androidx.compose.ui.graphics.vector.ImageVector
import app.veltaza.domain.SignatureClass

/** The icon of each signature class, drawn in class badges, pickers and the outline. */
object ClassGlyphs {
    /** A null class (no signature matched) gets a question mark. */
    fun of(kind: SignatureClass?): ImageVector = when (kind) {
        // This branch is needed because the parameter is nullable, and it is the one reached when
        // no signature matched.
        null -> Icons.Outlined.QuestionMark
        SignatureClass.FINDER -> Icons.Outlined.TrackChanges
        SignatureClass.BEACON -> Icons.Outlined.Sensors
        SignatureClass.SIGNAGE -> Icons.Outlined.Signpost
        SignatureClass.WEARABLE -> Icons.Outlined.Watch
        SignatureClass.SURVEILLANCE -> Icons.Outlined.Videocam
        SignatureClass.DRONE -> Icons.Outlined.Flight
        SignatureClass.HACKING -> Icons.Outlined.BugReport
        // BODYWORN and WEARABLE get separate icons, a person and a watch, so these close classes
        // stay apart in badges.
        SignatureClass.BODYWORN -> Icons.Outlined.Person
        // LAW_ENFORCEMENT and MILITARY also stay distinct, with a police badge here and a shield
        // below.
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
        SignatureClass.TWO_WAY -> Icons.Outlined.Radio
        SignatureClass.MILITARY -> Icons.Outlined.Shield
        SignatureClass.PHONE -> Icons.Outlined.PhoneAndroid
        // OTHER uses a category icon rather than the question mark, so a matched but uncategorised
        // signature looks different from no match.
        SignatureClass.OTHER -> Icons.Outlined.Category
    }
}
