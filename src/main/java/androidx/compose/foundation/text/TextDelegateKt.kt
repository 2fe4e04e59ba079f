/*
 * Returns the current TextDelegate when no layout input has changed, and builds a new one
 * otherwise, so callers keep any work held by the old delegate. It also rounds a float up to a
 * whole pixel count.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package androidx.compose.foundation.text

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density

/**
 * Rounds up through double and back to float before rounding, so 2.1 gives 3 and -2.5 gives -2.
 */
fun ceilToIntPx(value: Float): Int {
    return Math.round(Math.ceil(value.toDouble()).toFloat())
}

internal fun updateTextDelegate(
    current: TextDelegate,
    text: AnnotatedString,
    style: TextStyle,
    density: Density,
    fontFamilyResolver: FontFamily.Resolver,
    softWrap: Boolean = true,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    placeholders: List<AnnotatedString.Range<Placeholder>>?
): TextDelegate {
    // The font family resolver is matched by reference, so an equal but separate resolver instance
    // still yields a new delegate.
    return if (
        current.text == text &&
        current.style == style &&
        current.softWrap == softWrap &&
        current.overflow == overflow &&
        current.maxLines == maxLines &&
        current.minLines == minLines &&
        current.density == density &&
        current.placeholders == placeholders &&
        current.fontFamilyResolver === fontFamilyResolver
    ) {
        current
    } else {
        // The locale list is read only here and is not part of the check above.
        TextDelegate(
            text = text,
            style = style,
            maxLines = maxLines,
            minLines = minLines,
            softWrap = softWrap,
            overflow = overflow,
            density = density,
            fontFamilyResolver = fontFamilyResolver,
            defaultLocaleList = LocaleList.current,
            placeholders = placeholders ?: emptyList()
        )
    }
}
