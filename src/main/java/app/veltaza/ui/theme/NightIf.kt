package app.veltaza.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * [color] as night mode draws it: pure red at the colour's own brightness (its brightest channel),
 * so a mark keeps its weight against black without breaking dark adaptation. Outside night mode
 * the colour is returned unchanged. White becomes full red and black stays black.
 */
fun nightIf(color: Color, night: Boolean): Color =
    if (night) Color(red = maxOf(color.red, color.green, color.blue), green = 0f, blue = 0f, alpha = color.alpha)
    else color

/** Receiver form of [nightIf]; its own JVM name, as both forms take the same values on the JVM. */
@JvmName("nightIfOf")
fun Color.nightIf(night: Boolean): Color = nightIf(this, night)
