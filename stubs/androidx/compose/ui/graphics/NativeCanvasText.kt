/*
 * Stand-in for Android's Canvas.drawText(String, x, y, Paint) reached through nativeCanvas: on the
 * desktop artifacts nativeCanvas is Skia's canvas, so the text is drawn there with the Android
 * paint's size, colour and alignment.
 */
package androidx.compose.ui.graphics

import org.jetbrains.skia.Font
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontStyle

fun org.jetbrains.skia.Canvas.drawText(text: String, x: Float, y: Float, paint: android.graphics.Paint) {
    val font = Font(FontMgr.default.legacyMakeTypeface("", FontStyle.NORMAL), paint.textSize)
    val width = font.measureTextWidth(text)
    val left = when (paint.textAlign) {
        android.graphics.Paint.Align.CENTER -> x - width / 2f
        android.graphics.Paint.Align.RIGHT -> x - width
        else -> x
    }
    drawString(text, left, y, font, org.jetbrains.skia.Paint().apply { color = paint.color; isAntiAlias = true })
}
