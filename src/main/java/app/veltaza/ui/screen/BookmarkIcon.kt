/*
 * Shows a filled bookmark for a watched item and an outlined one otherwise.
 */
package app.veltaza.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText

@Composable
internal fun BookmarkIcon(watched: Boolean) {
  // Both states share one localized description, so only the icon shape tells whether the item is
  // watched.
  Icon(
    if (watched) Icons.Outlined.Bookmark else Icons.Outlined.BookmarkBorder,
    contentDescription = LanguageText.text("ui.watch.label"),
  )
}
